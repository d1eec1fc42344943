/*
 * Gson target for upload replies, reading only their success_code field.
 */
package com.raldarel.moduleOffline.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseModel implements Serializable {

	@SerializedName("success_code")
	public String successCode;
}
