package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONObject;

/**
 * Reply of the theme/speak actions (follow, unfollow, praise, favourite, delete): the envelope and
 * one boolean "Data" that says whether the action took effect.
 */
public class ThemeTrueOrFalseResponse extends JsonAndXmlBusinessResponse {

	private static final long serialVersionUID = 1L;

	private boolean themeStatus;

	public ThemeTrueOrFalseResponse() {
		super();
	}

	public ThemeTrueOrFalseResponse(String content) {
		super(content);
	}

	public boolean getThemeStatusl() {
		return themeStatus;
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseDataToObject(jsonObject);
	}

	@Override
	public void parseDataToObject(JSONObject data) {
		// Without "Data" the envelope status stands for the result.
		if (data.has("Data")) {
			themeStatus = JsonHelper.jsonToBoolean(data, "Data");
		} else {
			themeStatus = getStatus();
		}
	}
}
