/*
 * Sends a reader's feedback on a post to the server from a one-shot background job. createRequest
 * packs the post id and form fields into the job's input Data under fixed keys and makes the job
 * wait for a connected network. doWork reads the same keys back, adds the device id, makes a
 * blocking API call and reports the outcome through the boolean output "resultSuccess". The keys
 * written in createRequest must match the keys read in doWork, or doWork silently gets the
 * defaults.
 */
package com.brineren.athavannews.worker;

import okhttp3.ResponseBody;

import android.support.annotation.NonNull;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.Worker;

import retrofit2.Call;
import retrofit2.Response;

import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.api.NewsApi;
import com.brineren.athavannews.util.DeviceIdHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFeedbackWorker extends Worker {

    /**
     * Only builds the request; nothing here enqueues it, so the caller must pass it to WorkManager
     * for it to run.
     */
    public static WorkRequest createRequest(long postId, String name, String email, String phone, String country, String feedback) {
        Data data = new Data.Builder().putLong("inputDataPostId", postId)
                .putString("inputDataName", name)
                .putString("inputDataEmail", email)
                .putString("inputDataPhone", phone)
                .putString("inputDataCountry", country)
                .putString("inputDataFeedback", feedback)
                .build();
        // Only run once a network connection is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        return new OneTimeWorkRequest.Builder(SendFeedbackWorker.class)
                .setInputData(data)
                .setConstraints(constraints)
                .build();
    }

    @NonNull
    @Override
    public Worker.WorkerResult doWork() {
        Data data = getInputData();
        // Missing values fall back to defaults: the post id becomes 0 and each string becomes
        // empty, and the call is still made with them.
        long postId = data.getLong("inputDataPostId", 0);
        String name = data.getString("inputDataName", "");
        String email = data.getString("inputDataEmail", "");
        String phone = data.getString("inputDataPhone", "");
        String country = data.getString("inputDataCountry", "");
        String feedback = data.getString("inputDataFeedback", "");
        String deviceId = DeviceIdHelper.getDeviceId(getApplicationContext());
        Call<ResponseBody> call = AuthApiClient
                .getClient()
                .create(NewsApi.class)
                .sendFeedback(postId, deviceId, name, email, phone, country, feedback);
        try {
            // execute() blocks until the server replies, which is acceptable because doWork runs
            // on a background thread.
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                // A body without a "status" key makes getString throw JSONException, which the
                // catch below turns into a failure.
                JSONObject jsonObject = new JSONObject(response.body().string());
                String status = jsonObject.getString("status");
                // The match ignores case, so "SUCCESS" also counts; any other status falls through
                // to the failure output.
                if (status.equalsIgnoreCase("success")) {
                    Data output = new Data.Builder()
                            .putBoolean("resultSuccess", true)
                            .build();
                    setOutputData(output);
                    return Worker.WorkerResult.SUCCESS;
                }
            }
        } catch (IOException | JSONException ignored) { }
        Data output = new Data.Builder()
                .putBoolean("resultSuccess", false)
                .build();
        setOutputData(output);
        // FAILURE rather than RETRY, so the job is not run again after a failed send.
        return Worker.WorkerResult.FAILURE;
    }
}
