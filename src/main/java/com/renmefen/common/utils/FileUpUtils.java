package com.renmefen.common.utils;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 读回导出的定义文件(后缀为 suffix 的JSON数组)
 */
public class FileUpUtils<T> {

	public List<T> getFileContextResult(MultipartFile file, String suffix, Class<T> clazz) throws Exception {
		String name = file.getOriginalFilename();
		if (name == null || !name.endsWith("." + suffix)) {
			throw new Exception("请选择." + suffix + "文件");
		}
		return JSON.parseArray(new String(file.getBytes(), StandardCharsets.UTF_8), clazz);
	}
}
