/*
 * Turns one JSON object into an AdData with optString, so a missing string field becomes empty
 * unless a default is given, and nested button objects become TemplateButton values or null.
 * AdViewController treats an empty mHtml as no fill.
 */
package com.sollarex.sdks.lib.ads.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One ad as the ad server's "/amoareq" reply gives it. The KEY_ names are the reply's field names.
 */
public class AdData implements Serializable {
    public static final String KEY_HTML = "html", KEY_WIDTH = "width", KEY_HEIGHT = "height", KEY_BG_COLOR = "bgColor",
            KEY_CLICK_URL = "clickUrl", KEY_LANDING_URL = "landingUrl", KEY_IMG_PATH = "imgPath",
            KEY_TEMPLATE_DATA = "templateData", KEY_BUTTON1 = "button1", KEY_BUTTON2 = "button2",
            KEY_TEXT = "text", KEY_BACKGROUND_COLOR = "backgroundColor", KEY_TYPE = "type";

    public String mHtml;
    public String mWidth;
    public String mHeight;
    public String mBgColor;
    public String mClickUrl;
    public String mLandingUrl;
    public String mImgPath;
    public String mTemplateData;
    public TemplateButton mTemplateButton1;
    public TemplateButton mTemplateButton2;

    /** A button under a modal or interstitial ad; type "1" hides the ad for today, "3" opens the click url, others close. */
    public static class TemplateButton implements Serializable {
        public String mText;
        public String mBackgroundColor;
        public String mType;

        static TemplateButton from(JSONObject json) {
            // optJSONObject gives null for a missing or non-object field, which maps to a null
            // button here.
            if (json == null)
                return null;
            TemplateButton button = new TemplateButton();
            button.mText = json.optString(KEY_TEXT);
            button.mBackgroundColor = json.optString(KEY_BACKGROUND_COLOR, "#FFFFFF");
            // A button without a type gets "2", and one without a colour gets white.
            button.mType = json.optString(KEY_TYPE, "2");
            return button;
        }
    }

    public static AdData fromJson(JSONObject json) {
        AdData data = new AdData();
        // No default here: a missing html field gives an empty string.
        data.mHtml = json.optString(KEY_HTML);
        // Missing size fields give "320" by "50", kept as strings.
        data.mWidth = json.optString(KEY_WIDTH, "320");
        data.mHeight = json.optString(KEY_HEIGHT, "50");
        data.mBgColor = json.optString(KEY_BG_COLOR, "#80000000");
        data.mClickUrl = json.optString(KEY_CLICK_URL);
        data.mLandingUrl = json.optString(KEY_LANDING_URL);
        data.mImgPath = json.optString(KEY_IMG_PATH);
        // Missing template data becomes "{}", the text of an empty JSON object.
        data.mTemplateData = json.optString(KEY_TEMPLATE_DATA, "{}");
        // The two buttons are optional and parsed independently.
        data.mTemplateButton1 = TemplateButton.from(json.optJSONObject(KEY_BUTTON1));
        data.mTemplateButton2 = TemplateButton.from(json.optJSONObject(KEY_BUTTON2));
        return data;
    }
}
