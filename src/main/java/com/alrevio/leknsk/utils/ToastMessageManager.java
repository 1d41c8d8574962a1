/*
 * Shows short toasts for server errors, lack of network and invalid field input, with each text
 * taken from string resources. It also checks a parsed server response map for an error entry and
 * toasts that entry's message.
 */
package com.alrevio.leknsk.utils;

import android.content.Context;
import android.widget.Toast;

import com.alrevio.leknsk.R;

import java.util.LinkedHashMap;

public class ToastMessageManager {
	
	/**
	 * Сообщение об ошибке сервера
	 */
	public static void showServerErrorMessage(Context context) {
		Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Сообщение об отсутствующем интернете
	 */
	public static void showConnectInternetMessage(Context context) {
		Toast.makeText(context, context.getString(R.string.not_network), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Сообщение об не корректных данных в полях
	 */
	public static void showCheckFieldsMessage(Context context) {
		Toast.makeText(context, context.getString(R.string.check_valid_data), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Проверка ответа сервера на ошибки
	 */
	public static boolean checkResponseOnError(Context context, LinkedHashMap response) {
		try {
			// Several cases throw and end in the catch: no "error" key, a value that is not a map,
			// or no "message" inside it. In each of them the method shows nothing and returns
			// false.
			LinkedHashMap<String, Object> error = (LinkedHashMap<String, Object>) response.get("error");
			Toast.makeText(context, error.get("message").toString(), Toast.LENGTH_SHORT).show();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
