/*
 * Shows a full-screen interstitial. It reads AdData plus channel, slot and section from the
 * launching Intent and renders the ad HTML in an HtmlInterstitialWebView. A bottom button bar sits
 * under the web view, and an optional close button is overlaid at the right. When the Intent
 * carries an Identifier other than -1, show, click, template-button close and dismiss events go
 * out as broadcasts tagged with that Identifier. If the ad data is missing or the factory returns
 * no web view, the activity finishes at once.
 */
package com.sollarex.sdks.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.sollarex.sdks.R;
import com.sollarex.sdks.lib.ads.model.AdData;
import com.sollarex.sdks.lib.ads.model.AdFormat;
import com.sollarex.sdks.lib.ads.view.AdViewFactory;
import com.sollarex.sdks.lib.ads.view.BottomButtonLayout;
import com.sollarex.sdks.lib.ads.view.HtmlInterstitialWebView;
import com.sollarex.sdks.lib.ads.view.OnHtmlWebViewListener;
import com.sollarex.sdks.lib.common.TGSharedPreferencesHelper;
import com.sollarex.sdks.lib.utils.MoleLog;
import com.sollarex.sdks.lib.utils.TGInternalUtils;

public class TGActivity extends Activity implements OnHtmlWebViewListener {

    private String mChannel;
    private String mSection;
    private String mSlot;
    private boolean mShowClose;
    /**
     * -1 means no Identifier extra was given. Every broadcast in this class is skipped while it
     * holds that value.
     */
    private long mBroadcastIdentifier = -1;

    @Override
    public void onPageFinished(View webview) {
        // Reports the interstitial as shown when the web view finishes its page.
        if (mBroadcastIdentifier != -1) {
            Intent shownIntent = new Intent("com.sollarex.sdks.interstitial.show");
            shownIntent.putExtra("Identifier", mBroadcastIdentifier);
            this.sendBroadcast(shownIntent);
        }
    }

    @Override
    public void onPageRedirect(View arg0, String arg1) {
        // The view and URL arguments are ignored. Any redirect is broadcast as a click.
        if (mBroadcastIdentifier != -1) {
            Intent clickIntent = new Intent("com.sollarex.sdks.interstitial.click");
            clickIntent.putExtra("Identifier", mBroadcastIdentifier);
            this.sendBroadcast(clickIntent);
        }
    }

    @Override
    public void onClicked() {
        // Passing nulls is fine here because onPageRedirect ignores both arguments.
        onPageRedirect(null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        mChannel = intent.getStringExtra("CHANNEL");
        mSlot = intent.getStringExtra("SLOT");
        mSection = intent.getStringExtra("SECTION");
        // CLOSE defaults to true, so the close button appears unless the launcher passes false.
        mShowClose = intent.getBooleanExtra("CLOSE", true);

        // Runs after the extras are read, because the web view setup and the template button
        // handlers use mChannel, mSlot and mSection.
        initialize();
    }

    @Override
    public void onDestroy() {
        // The Identifier is read before initialize's null checks. So a launch with no ad data
        // still sends a dismiss broadcast here.
        if (mBroadcastIdentifier != -1) {
            Intent closeIntent = new Intent("com.sollarex.sdks.interstitial.dismiss");
            closeIntent.putExtra("Identifier", mBroadcastIdentifier);
            this.sendBroadcast(closeIntent);
        }

        super.onDestroy();
    }

    private void initialize() {
        // Must come before setContentView, which happens last in initialize.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();

        final AdData adData = (AdData) intent.getSerializableExtra("data");
        mBroadcastIdentifier = intent.getLongExtra("Identifier", -1);

        if (adData == null) {
            finish();
            return;
        }

        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setOrientation(LinearLayout.VERTICAL);

        HtmlInterstitialWebView webView = (HtmlInterstitialWebView) AdViewFactory.getAdView(this, adData,
                AdFormat.INTERSTITIAL);

        LayoutParams webViewLayout = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        FrameLayout contentLayout = new FrameLayout(this);

        // Zero height with weight 1 gives the content area all the vertical space left over after
        // the fixed-height button bar.
        LayoutParams contentViewLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        contentViewLayout.weight = 1.0f;

        if (webView == null) {
            finish();
            return;
        }

        webView.initialize(this, mChannel, mSlot, mSection);
        webView.loadHtmlResponse(adData.mHtml);

        // Both default handlers only finish the activity and send no close broadcast. The template
        // button blocks below set their own listeners.
        BottomButtonLayout buttonLayout = new BottomButtonLayout(this, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (adData.mTemplateButton1 != null) {
            buttonLayout.setLeftButtonText(adData.mTemplateButton1.mText);
            buttonLayout.setLeftButtonBackgroundColor(adData.mTemplateButton1.mBackgroundColor);
            buttonLayout.setLeftListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type "1" records today's showing for this channel, slot and section. Type
                    // "3" opens mClickUrl in another app. Any other type goes straight to the
                    // close broadcast and finish.
                    if ("1".equals(adData.mTemplateButton1.mType)) {
                        TGSharedPreferencesHelper.getInstance().setTodayShow(TGActivity.this, mChannel, mSlot, mSection);
                    } else if ("3".equals(adData.mTemplateButton1.mType)) {
                        Intent future_intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(adData.mClickUrl));
                        // Starting an activity from an Activity context with NEW_TASK opens the
                        // viewer in a separate task.
                        future_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(future_intent);
                        } catch (ActivityNotFoundException e) {
                            // With no app to handle the URL, the failure is only logged. The close
                            // broadcast and finish still follow.
                            MoleLog.d("no handler for " + adData.mClickUrl);
                        }
                    }

                    if (mBroadcastIdentifier != -1) {
                        Intent clickIntent = new Intent("com.sollarex.sdks.interstitial.close");
                        clickIntent.putExtra("Identifier", mBroadcastIdentifier);
                        // The type extra is mType parsed as an int, so "3" becomes 3. mType must
                        // hold a decimal integer whenever an Identifier is set.
                        clickIntent.putExtra("type", Integer.parseInt(adData.mTemplateButton1.mType));
                        sendBroadcast(clickIntent);
                    }

                    // finish leads to onDestroy, so a template button press yields a close
                    // broadcast followed by a dismiss broadcast.
                    finish();
                }
            });
        }

        // The right button is shown only when the ad defines a second template button. It handles
        // types exactly as the left one does.
        if (adData.mTemplateButton2 != null) {
            buttonLayout.setRightVisible(true);
            buttonLayout.setRightButtonText(adData.mTemplateButton2.mText);
            buttonLayout.setRightButtonBackgroundColor(adData.mTemplateButton2.mBackgroundColor);
            buttonLayout.setRightListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ("1".equals(adData.mTemplateButton2.mType)) {
                        TGSharedPreferencesHelper.getInstance().setTodayShow(TGActivity.this, mChannel, mSlot, mSection);
                    } else if ("3".equals(adData.mTemplateButton2.mType)) {
                        Intent future_intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(adData.mClickUrl));
                        future_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(future_intent);
                        } catch (ActivityNotFoundException e) {
                            MoleLog.d("no handler for " + adData.mClickUrl);
                        }
                    }

                    if (mBroadcastIdentifier != -1) {
                        Intent clickIntent = new Intent("com.sollarex.sdks.interstitial.close");
                        clickIntent.putExtra("Identifier", mBroadcastIdentifier);
                        clickIntent.putExtra("type", Integer.parseInt(adData.mTemplateButton2.mType));
                        sendBroadcast(clickIntent);
                    }

                    finish();
                }
            });
        } else {
            buttonLayout.setRightVisible(false);
        }

        LayoutParams buttonLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, TGInternalUtils.asIntPixels(50.0f, this));

        // The content area is added first, so the vertical layout places it above the button bar.
        baseLayout.addView(contentLayout, contentViewLayout);
        contentLayout.addView(webView, webViewLayout);

        // Added after the web view in the same FrameLayout, so it draws on top. Gravity RIGHT pins
        // it to the right edge at the default top.
        if (mShowClose) {
            ImageButton closeButton = new ImageButton(this);
            closeButton.setBackgroundResource(R.drawable.close);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing here sends only the dismiss broadcast from onDestroy, with no close
                    // broadcast or type.
                    finish();
                }
            });
            FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            closeButtonParams.gravity = Gravity.RIGHT;
            contentLayout.addView(closeButton,
                    closeButtonParams);
        }
        baseLayout.addView(buttonLayout, buttonLayoutParams);
        setContentView(baseLayout);
    }
}
