package com.galtalin.base.ads.adsettings;

import android.support.annotation.NonNull;

import com.galtalin.base.ads.internal.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the location, test flags and targeting values for one ad request. Targeting values are
 * stored as strings under fixed keys and are turned into JSON only in getTargetingParams.
 */
public class XmAdSettings {

	private XmLocation location;

	private String testDevices[];
	private boolean testing;

	// targeting params object
	private Map<String, String> params = new HashMap<>();

	/*
	 * * AdSetting method used to set latitude and longitude of user location.
	 *
	 * @param latitude of user
	 *
	 * @param longitude of user
	 *
	 * @param coordinate accuracy in meters
	 */
	public void setLocation(final double latitude, final double longitude, final double accuracy) {
		location = new XmLocation(latitude, longitude, accuracy);
	}

	/*
	 * AdSetting method for setting all demoAdds to be test.
	 *
	 * @param isTesting
	 */
	public void setTesting(final boolean isTesting) {
		testing = isTesting;
	}

	/*
	 * AdSetting method for setting the devices to be test device.
	 *
	 * @param devices
	 */
	public void setTestDevices(final String[] devices) {
		testDevices = devices;
	}

	/**
	 * Returns an empty array instead of null when no test devices were set.
	 */
	public String[] getDevices() {
		if (testDevices == null)
			return new String[0];
		else
			return testDevices;
	}

	public XmLocation getLocation() {
		return location;
	}

	public boolean isTesting() {
		return testing;
	}

	/**
	 * Each targeting setter overwrites any earlier value stored under its key.
	 */
	public void setAge(final int age) {
		params.put("age", String.valueOf(age));
	}

	public void setGender(@NonNull final XmGender gender) {
		params.put("gender", gender.getValue());
	}

	public void setDateOfBirth(final int yyyy, final int mm, final int dd) {
		// Month and day are not zero-padded, so (1990, 5, 3) is stored as "1990-5-3".
		params.put("dob", yyyy + "-" + mm + "-" + dd);
	}

	public void setAreaCode(@NonNull final String areaCode) {
		params.put("area_code", areaCode);
	}

	public void setIncome(@NonNull final int income) {
		params.put("income", String.valueOf(income));
	}

	public void setEducation(@NonNull final String education) {
		params.put("education", education);
	}

	public void setMartialStatus(@NonNull final XmMaritalStatus martialStatus) {
		params.put("marital_status", martialStatus.getValue());
	}

	public void setLanguage(@NonNull final String language) {
		params.put("language", language);
	}

	public void setSexualOrientation(@NonNull final XmSexualOrientation sexualOrientation) {
		params.put("sexual_orientation", sexualOrientation.getValue());
	}

	public void setKeyWords(@NonNull final String keyWords) {
		params.put("keywords", keyWords);
	}

	/*
	 * Stores the extra parameters as a JSON string, only if there are any.
	 */
	public void setExtraParameterSet(@NonNull Map<String, String> extraParametrs) {
		// A null or empty map leaves any earlier "extra_params" value in place.
		if (extraParametrs != null && extraParametrs.size() > 0)
			params.put("extra_params", new JSONObject(extraParametrs).toString());
	}

	/*
	 * Builds a JSON object of all targeting params.
	 */
	public JSONObject getTargetingParams() {
		if (params == null || params.size() == 0)
			return new JSONObject();

		JSONObject targetingParams = new JSONObject();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// "extra_params" holds a string that is parsed back into a nested JSON object. If
				// any put or parse throws, the loop stops and the object is returned with only the
				// entries added so far.
				if (param.getKey().equals("extra_params")) {
					targetingParams.put(param.getKey(), new JSONObject(param.getValue()));
				} else {
					targetingParams.put(param.getKey(), param.getValue());
				}
			}
		} catch (JSONException e) {
			Logger.error("AdSetting json formatting error ::", e);
		}
		return targetingParams;
	}
}
