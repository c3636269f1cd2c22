/*
 * Converts BI entry JSON to BiEntry objects and back with Gson. deserializer builds a lenient Gson
 * that hands BiEntry to BiEntryDeserializer. serialize writes only @Expose fields, so a round trip
 * keeps just the annotated members.
 */
package com.renmefen.report.web.bi.model.json;

import com.ec.report.core.engine.json.Entry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BiEntryBuilder {
	private static Logger logger = LoggerFactory.getLogger(BiEntryBuilder.class);

	/**
	 * Wraps the text in a StringReader and returns the same BiEntry as the Reader overload, typed
	 * as Entry.
	 */
	public static Entry deserializer(String reportTxt) {
		return deserializer(new StringReader(reportTxt));
	}

	public static BiEntry deserializer(Reader reader) {

		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setLenient();
		gsonBuilder.enableComplexMapKeySerialization();
		gsonBuilder.serializeNulls();

		gsonBuilder.setPrettyPrinting();
		// Fields without @Expose are also skipped when reflectively reading nested types such as
		// Graph and GroupField, not only on output.
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();

		gsonBuilder.disableHtmlEscaping();
		gsonBuilder.create();
		gsonBuilder.registerTypeAdapter(BiEntry.class,
				new BiEntryDeserializer());
		Gson gson = gsonBuilder.create();
		try {
			BiEntry re = (BiEntry) gson.fromJson(reader, BiEntry.class);
			return re;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}

	}
	public static String serialize(Object re){
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Null fields are left out of the output, and the result is not pretty-printed.
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		gsonBuilder.enableComplexMapKeySerialization();
		Gson gson = gsonBuilder.disableHtmlEscaping().create();
		String jsonString = gson.toJson(re);
		return jsonString;
	}
	
	/**
	 * Manual round-trip check: parses a local JSON file with the platform default charset and
	 * prints the re-serialized form.
	 */
	public static void main(String [] args) throws UnsupportedEncodingException, FileNotFoundException{
		
		Reader reader = new InputStreamReader(new FileInputStream(new File("E:\\workspace\\report-core\\rescouress\\bi.txt")));
		Entry re = deserializer(reader);
		String s = serialize(re);
		System.out.println(s);
	}
}
