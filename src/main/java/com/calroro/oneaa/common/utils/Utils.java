package com.calroro.oneaa.common.utils;

import com.calroro.oneaa.common.entity.ResponseObj;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * 公共工具方法
 *
 */
public class Utils {
	private static final Gson GSON = new Gson();
	private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String beanToJson(Object bean) {
		return GSON.toJson(bean);
	}

	public static <T> T jsonToObj(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	/**
	 * Pretty-prints a JSON text for the log; a text that is not JSON comes back as it is.
	 */
	public static String jsonFormatter(String json) {
		try {
			return PRETTY_GSON.toJson(JsonParser.parseString(json));
		} catch (JsonParseException e) {
			return json;
		}
	}

	public static String getContent(HttpEntity entity) throws IOException {
		return entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
	}

	/**
	 * Writes a number without an exponent: Gson reads JSON numbers as Double, so "1.7655E9"
	 * becomes "1765500000".
	 */
	public static String toPlanString(String number) {
		return new BigDecimal(number).toPlainString();
	}

	/**
	 * GET with the client id and secret as HTTP Basic credentials. The status code goes into code
	 * as text and a 2xx body, parsed to a Map, into obj; a non-2xx reply or a failure sets a
	 * message, and a failure sets code to "-1".
	 */
	public static ResponseObj getHttp(String url, String clientId, String secret) {
		ResponseObj result = new ResponseObj();
		String credentials = Base64.getEncoder().encodeToString((clientId + ":" + secret).getBytes(StandardCharsets.UTF_8));
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpGet get = new HttpGet(url);
			get.setHeader("Accept", "application/json");
			get.setHeader("Authorization", "Basic " + credentials);
			HttpResponse response = client.execute(get);
			int code = response.getStatusLine().getStatusCode();
			String body = getContent(response.getEntity());
			result.setCode(String.valueOf(code));
			if (code >= 200 && code < 300) {
				result.setObj(jsonToObj(body, Map.class));
			} else {
				result.setMessage(response.getStatusLine() + " " + body);
			}
		} catch (Exception e) {
			result.setCode("-1");
			result.setMessage("GET " + url + " failed: " + e);
		}
		return result;
	}
}
