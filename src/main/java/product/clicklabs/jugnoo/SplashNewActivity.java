/*
 * Signs the user in with the access token saved on the phone and, when that works, opens
 * HomeActivity. onCreate reads the token and hands it to accessTokenLogin, which posts it with the
 * default params and reads the JSON answer. A good answer is parsed into Data, the user's status
 * is fetched on a background thread, and only then is the home screen started and this one
 * finished. Any failure keeps the user on this screen and only changes the status text.
 * checkIfTrivialAPIErrors is static, and the request classes also call it to handle invalid-token
 * and error-message answers before they read the flag themselves.
 */
package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The first screen: signs the user in with the saved access token and fills the user's data.
 */
public class SplashNewActivity extends AppCompatActivity {

    private TextView textViewStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        textViewStatus = findViewById(R.id.textViewSplashStatus);

        Pair<String, String> accessTokenPair = AccessTokenGenerator.getAccessTokenPair(this);
        // With no saved token no request goes out, and the screen stays on the failure text with
        // no retry.
        if (TextUtils.isEmpty(accessTokenPair.first)) {
            textViewStatus.setText(R.string.login_failed);
            return;
        }
        accessTokenLogin(accessTokenPair.first);
    }

    private void accessTokenLogin(String accessToken) {
        // When offline, nothing is sent and nothing retries, so the user has to reopen the screen.
        if (!MyApplication.getInstance().isOnline()) {
            textViewStatus.setText(R.string.connection_lost_please_try_again);
            return;
        }
        textViewStatus.setText(R.string.logging_in);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        HomeUtil.putDefaultParams(params);
        RestClient.getApiService().loginUsingAccessToken(params, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                try {
                    // The raw body is read as a TypedByteArray and decoded into JSON. A body of
                    // another type, bad JSON or a missing flag throws and ends in the catch below
                    // as a lost connection.
                    JSONObject jObj = new JSONObject(new String(((TypedByteArray) result.getBody()).getBytes()));
                    if (checkIfTrivialAPIErrors(SplashNewActivity.this, jObj)) {
                        textViewStatus.setText(R.string.login_failed);
                    } else if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        JSONParser.parseAccessTokenLoginData(SplashNewActivity.this, jObj);
                        // Data.userData is filled by the parse just above, so the name can only be
                        // read after it.
                        textViewStatus.setText(getString(R.string.logged_in_as, Data.userData.userName));
                        Intent intent = new Intent(SplashNewActivity.this, HomeActivity.class);
                        LatLng deviceLatLng = Data.getLastKnownLatLng();
                        // The last known position is added only when Data has one; otherwise the
                        // home screen gets no coordinates.
                        if (deviceLatLng != null) {
                            intent.putExtra("latitude", deviceLatLng.latitude);
                            intent.putExtra("longitude", deviceLatLng.longitude);
                        }
                        // The ride the user is in (if any) sets the home screen's mode before it opens.
                        new Thread(() -> {
                            // getUserStatus runs to its end on this background thread. The start
                            // and finish are posted back to the UI thread only after it returns,
                            // so the home screen opens with the status already read.
                            new JSONParser().getUserStatus(SplashNewActivity.this, accessToken, 2, null, null);
                            runOnUiThread(() -> {
                                startActivity(intent);
                                finish();
                            });
                        }).start();
                    } else {
                        textViewStatus.setText(JSONParser.getServerMessage(jObj));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    textViewStatus.setText(R.string.connection_lost_please_try_again);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                textViewStatus.setText(R.string.connection_lost_please_try_again);
            }
        });
    }

    /**
     * Handles the answers that every screen treats alike and says whether it did: an invalid
     * access token signs the user out (elsewhere through HomeActivity.logout, back to this screen) and a
     * server error is shown.
     */
    public static boolean checkIfTrivialAPIErrors(Activity activity, JSONObject jObj) {
        // A missing flag defaults to ACTION_COMPLETE, so an answer without one is not treated as
        // an error here and false is returned.
        int flag = jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal());
        if (flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
            AccessTokenGenerator.clearAccessToken(activity);
            // On this screen there is no home to leave, so instead of logout the user data is
            // dropped and the server's message is shown.
            if (!(activity instanceof SplashNewActivity)) {
                // data cleared, the session-expired dialog, whose OK opens this screen
                HomeActivity.logout(activity);
                return true;
            }
            Data.userData = null;
            DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
            return true;
        } else if (flag == ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal()) {
            DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
            return true;
        }
        // Any other flag, success included, is left to the caller to handle.
        return false;
    }
}
