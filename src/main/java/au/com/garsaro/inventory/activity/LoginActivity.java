/*
 * Signs a user in against a remote login endpoint and sends them to the screen that matches their
 * role. onCreate skips the form when the session already records a login. Otherwise the button
 * checks the fields, then connectivity, then posts the credentials as JSON through the shared
 * Volley queue. A successful response stores the user in the local SQLite handler, clears local
 * data tables when the customer id differs from the last one in the session, and records the login
 * and supplier flags before launching the next screen.
 */
package au.com.garsaro.inventory.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.app.AppConfig;
import au.com.garsaro.inventory.app.AppController;
import au.com.garsaro.inventory.helper.ConnectivityReceiver;
import au.com.garsaro.inventory.helper.SQLiteHandler;
import au.com.garsaro.inventory.helper.SessionManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static String TAG = LoginActivity.class.getSimpleName();
    private AppCompatButton btnLogin;
    private EditText inputUsername, inputPassword;
    private SQLiteHandler db;
    private SessionManager session;
    public ProgressDialog pDialog;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The activity itself is kept in a field so lambdas and anonymous listeners can build
        // toasts and intents with it.
        mContext = this;
        // The progress dialog is created once here and reused by showDialog and hideDialog for
        // every request.
        pDialog = new ProgressDialog(mContext);

        // Session manager
        session = new SessionManager(mContext);

        // SQLite database handler
        db = SQLiteHandler.getInstance(this);

        // An existing session skips the form: suppliers go to OrderListActivity and everyone else
        // to MainActivity, and finish removes this activity from the back stack.
        if (session.isLoggedIn()) {
            Intent intent = new Intent(mContext, MainActivity.class);
            if (session.isSupplier()) {
                intent = new Intent(mContext, OrderListActivity.class);
            }
            startActivity(intent);
            finish();
        }

        inputUsername = findViewById(R.id.inputUsername);
        inputPassword = findViewById(R.id.inputPassword);
        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(view -> {
            String username = inputUsername.getText().toString();
            String password = inputPassword.getText().toString();

            // The empty checks are exact, so a username of only spaces passes because the text is
            // not trimmed.
            if (username.isEmpty()) {
                Toast.makeText(mContext, "Please enter username.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (password.isEmpty()) {
                Toast.makeText(mContext, "Please enter password.", Toast.LENGTH_SHORT).show();
                return;
            }

            // checkConnection rereads both fields rather than taking the values read here.
            checkConnection();
        });
    }

    /**
     * While offline, each press of Try Again in the non-cancellable dialog calls back here, so the
     * request only goes out once ConnectivityReceiver reports a connection.
     */
    private void checkConnection() {
        if (ConnectivityReceiver.isConnected()) {
            String username = inputUsername.getText().toString();
            String password = inputPassword.getText().toString();
            verifyUser(username, password);
        } else {
            displayDialog();
        }
    }

    private void displayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_title);
        builder.setMessage(R.string.network_message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        checkConnection();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The response is expected to look like {"success": true, "data": {"customer": {...}}}, with
     * customer_id, full_name, email and is_supplier read as strings, while a false success reads
     * "message" instead. Any missing key or malformed body throws JSONException, which is shown as
     * a toast.
     */
    public void verifyUser(String username, String password) {
        // The dialog is shown before queuing and hidden by both the success and the error
        // callback, so the spinner covers the network round trip.
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.LOGIN_URL, response -> {
            Log.d(TAG, "Login Response: " + response);
            hideDialog();
            try {
                JSONObject jObj = new JSONObject(response);

                boolean success = jObj.getBoolean("success");
                if (success) {
                    // extract the user data and save to local database
                    JSONObject data = jObj.getJSONObject("data");
                    JSONObject customer = data.getJSONObject("customer");
                    String lastLoggedId = customer.getString("customer_id");
                    String name = customer.getString("full_name");
                    String email = customer.getString("email");
                    db.addUser(lastLoggedId, name, email);

                    // Comparing with the id saved by the previous login decides whether cached
                    // tables belong to someone else. The session id is only updated after this
                    // check, so the order of these steps matters.
                    if (!session.getLastLoggedId().equals(lastLoggedId)) {
                        // a different user logged in, delete all data of the previous user
                        db.deleteDataTables();
                    }

                    session.setLogin(true);
                    session.setLastLoggedId(lastLoggedId);
                    String isSupplier = customer.getString("is_supplier");
                    // Only the exact string "1" marks a supplier, so "0", "true" or any other
                    // value gives a normal customer.
                    session.setSupplier(isSupplier.equals("1"));

                    // Launch main screen
                    Intent intent = new Intent(mContext, MainActivity.class);
                    if (session.isSupplier()) {
                        intent = new Intent(mContext, OrderListActivity.class);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    // A rejected login clears the login flag and the stored user rows but keeps
                    // the data tables and the last logged id.
                    session.setLogin(false);
                    db.deleteUsers();
                    String errorMsg = jObj.getString("message");
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }, error -> {
            hideDialog();
            Log.e(TAG, "Login Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_LONG).show();
        }) {
            // Every request carries the bearer token from AppConfig, and the username entered is
            // sent in the body's email field.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + AppConfig.TOKEN);
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            // This is overridden alongside getBody so the server reads the body as JSON rather
            // than Volley's default form encoding.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // The body is built when Volley sends the request, capturing the username and
                // password passed to verifyUser, and a null return sends no body.
                JSONObject params = new JSONObject();
                try {
                    params.put("email", username);
                    params.put("password", password);
                    return params.toString().getBytes("utf-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };

        // Caching is turned off so a login response is never served from Volley's cache.
        stringRequest.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "req_change_password");
    }

    /**
     * The isShowing guards keep repeated calls from showing the dialog again or dismissing it
     * twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db = SQLiteHandler.getInstance(this);
        db.close();
    }
}
