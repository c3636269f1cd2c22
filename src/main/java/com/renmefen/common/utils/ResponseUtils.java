package com.renmefen.common.utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class ResponseUtils {

	/** 以附件 fileName 下载文本内容(UTF-8) */
	public static ResponseEntity<byte[]> download(String content, String fileName) throws IOException {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
		headers.set(HttpHeaders.CONTENT_DISPOSITION,
				"attachment; filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
		return new ResponseEntity<>(content.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}
}
