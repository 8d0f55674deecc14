/*
 * Records the ads-consent choice and closes. Each of the two choice buttons hands its code to
 * saveConsent, which writes it to the ActivityPREF preferences and finishes the screen. The
 * privacy-policy button only passes the policy page to whichever app handles ACTION_VIEW and
 * leaves the screen open, so the user can still choose after reading it.
 */
package drarara.roundscounter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Ads-consent screen for SIM countries where consent is required. The choice is stored as
 * "isAccept": 1 for personalized ads, 2 for non-personalized ads, which MyApplication.playAd reads.
 */
public class GdprActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);

        findViewById(R.id.personalized).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsent(1);
            }
        });
        findViewById(R.id.nonpersonalized).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsent(2);
            }
        });
        findViewById(R.id.privacypolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent policyintent = new Intent(Intent.ACTION_VIEW);
                policyintent.setData(Uri.parse("http://www.company.example/es/politica-privacidad"));
                startActivity(policyintent);
            }
        });
    }

    void saveConsent(int isAccept) {
        SharedPreferences.Editor editor = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).edit();
        editor.putInt("isAccept", isAccept);
        // commit writes before returning, so whatever reads isAccept once this screen has finished
        // already sees the new value.
        editor.commit();
        finish();
    }
}
