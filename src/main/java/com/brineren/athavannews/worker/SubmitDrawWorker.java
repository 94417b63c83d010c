/*
 * Submits a prize draw entry from a background job and reports the outcome as output data. doWork
 * reads the name, mobile, email and two opt-in flags from input data, turns the flags into ints
 * with BoolUtil.toInt and calls the draw API synchronously. A JSON "state" of 1 counts as success
 * and its "msg" is returned as "resultMessage"; any other outcome puts an error text under
 * "resultError".
 */
package com.brineren.athavannews.worker;

import okhttp3.ResponseBody;

import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.Worker;

import retrofit2.Call;
import retrofit2.Response;

import com.brineren.athavannews.R;
import com.brineren.athavannews.api.AthavanApi;
import com.brineren.athavannews.api.RetrofitClient;
import com.brineren.athavannews.util.BoolUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitDrawWorker extends Worker {

    @NonNull
    @Override
    public Worker.WorkerResult doWork() {
        Data data = getInputData();
        String name = data.getString("name", "");
        String mobile = data.getString("mobile", "");
        String email = data.getString("email", "");
        boolean sendEmail = data.getBoolean("sendEmail", false);
        boolean sendSms = data.getBoolean("sendSms", false);
        Call<ResponseBody> call = RetrofitClient
                .getClient()
                .create(AthavanApi.class)
                .submitPrizeDraw("YOUR_API_KEY", name, mobile, email, BoolUtil.toInt(sendEmail), BoolUtil.toInt(sendSms), "Android");
        // Stays null unless the server answered with a state other than 1, which is how the
        // fallback below tells "no usable reply" from a rejection.
        String errorFromResponse = null;
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                JSONObject jsonObject = new JSONObject(response.body().string());
                // A missing or non-numeric "state" throws JSONException, so it ends with the
                // generic error text.
                int state = jsonObject.getInt("state");
                if (state == 1) {
                    Data output = new Data.Builder()
                            .putBoolean("resultSuccess", true)
                            .putString("resultMessage", jsonObject.optString("msg", ""))
                            .build();
                    setOutputData(output);
                    return Worker.WorkerResult.SUCCESS;
                }
                // For a rejection such as state 0, the server's own "msg" is kept; if "msg" is
                // absent this is "" and is returned as is, not replaced by the generic text.
                errorFromResponse = jsonObject.optString("msg", "");
            }
        } catch (IOException | JSONException ignored) { }
        // Fall back to a generic message when the server gave no answer.
        String error = errorFromResponse == null ?
                getApplicationContext().getString(R.string.error_raffle_draw_unknown) :
                errorFromResponse;
        // Success and failure use different keys ("resultMessage" and "resultError"), so readers
        // should check "resultSuccess" first.
        Data output = new Data.Builder()
                .putBoolean("resultSuccess", false)
                .putString("resultError", error)
                .build();
        setOutputData(output);
        return Worker.WorkerResult.FAILURE;
    }
}
