/*
 * Builds the single Retrofit client and turns app parameters into request bodies for ApiService.
 * The constructor wires OkHttp with a logging interceptor, a Gson converter and an RxJava2 call
 * adapter, then stores the created ApiService in a static field. Each fetch method starts from
 * buildCommonParams, adds faceId and category only when they are non-empty, serializes the object
 * to a string and wraps it with toJsonRequestBody before calling the endpoint. getInstance must
 * have run before any fetch method, because apiService is assigned only in the constructor.
 */
package com.evvinix.common.lib.retorfit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.DeviceIdUtil;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * factory.
     */
    public static volatile RetrofitFactory instance;
    /**
     * Static and assigned in the constructor, so each construction, including a direct new
     * RetrofitFactory(), replaces the shared service.
     */
    public static ApiService apiService;

    public RetrofitFactory() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // The logging interceptor is left at its default level.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // HttpLoggingInterceptor's default level is NONE, so nothing is logged unless the level is
        // changed.
        okHttpClientBuilder.addInterceptor(logging);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The system property "magic.api.base" points runs and tests at a local server.
        retrofitBuilder.baseUrl(System.getProperty("magic.api.base", "http://api.app.example"));
        retrofitBuilder.client(okHttpClientBuilder.build());
        Gson gson = new Gson();
        GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(gson);
        retrofitBuilder.addConverterFactory(gsonConverterFactory);
        RxJava2CallAdapterFactory rxJava2CallAdapterFactory = RxJava2CallAdapterFactory.create();
        retrofitBuilder.addCallAdapterFactory(rxJava2CallAdapterFactory);
        Retrofit retrofit = retrofitBuilder.build();
        // Retrofit builds the ApiService implementation as a proxy over the interface's
        // annotations; its Observables run calls through the client built above.
        apiService = retrofit.create(ApiService.class);
    }

    public static RetrofitFactory getInstance() {
        if (instance == null) {
            synchronized (RetrofitFactory.class) {
                if (instance == null) {
                    instance = new RetrofitFactory();
                }
            }
        }
        return instance;
    }

    public final RequestBody toJsonRequestBody(String json) {
        // The body text is encoded in the media type's charset, which is UTF-8 here.
        MediaType mediaType = MediaType.get("application/json;charset=utf-8");
        return RequestBody.Companion.create(json, mediaType);
    }

    public final JSONObject buildCommonParams() {
        // With org.json, putting a null value removes the key instead of storing null, so a null
        // device id or channel leaves that key out of the body.
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("uid", DeviceIdUtil.getDeviceId(CommonUtils.getContext()));
            requestParams.put("mediaKey", "YOUR_MEDIA_KEY");
            requestParams.put("channel", CommonUtils.channel);
            requestParams.put("clientType", "app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    /*
      pictureCategory
     */
    public Observable<BaseBean<TempCategoryBean>> fetchPictureCategories(String faceId) {
        final JSONObject requestParams = buildCommonParams();
        try {
            // A null or empty faceId is left out of the body entirely instead of being sent as an
            // empty string.
            if (!TextUtils.isEmpty(faceId)) {
                requestParams.put("faceId", faceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: with faceId "f1" the body holds uid, mediaKey, channel, clientType and faceId
        // "f1".
        final String paramsJson = requestParams.toString();

        final RequestBody requestBody  = toJsonRequestBody(paramsJson);
        return apiService.getPictureCategories(requestBody);
    }

    public Observable<BaseBean<TempCategoryBean>> fetchVideoCategories(String faceId) {
        final JSONObject requestParams = buildCommonParams();
        try {
            if (!TextUtils.isEmpty(faceId)) {
                requestParams.put("faceId", faceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same steps as fetchPictureCategories, with the body built inline.
        return apiService.getVideoCategories(toJsonRequestBody(requestParams.toString()));
    }

    public Observable<BaseBean<TemplateBean>> fetchTemplatePictures(String  faceId, String  category) {
        final JSONObject requestParams = buildCommonParams();
        try {
            if (!TextUtils.isEmpty(faceId)) {
                requestParams.put("faceId", faceId);
            }
            // Category is checked on its own, so either filter can be sent without the other; for
            // example, category "hot" with no faceId sends only the common keys plus "category".
            if (!TextUtils.isEmpty(category)) {
                requestParams.put("category", category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String paramsJson = requestParams.toString();
        final RequestBody requestBody  = toJsonRequestBody(paramsJson);
        return apiService.getTemplatePictures(requestBody);
    }

    public Observable<BaseBean<TemplateBean>> fetchTemplateVideos(String  faceId, String  category) {
        final JSONObject requestParams = buildCommonParams();
        try {
            if (!TextUtils.isEmpty(faceId)) {
                requestParams.put("faceId", faceId);
            }
            if (!TextUtils.isEmpty(category)) {
                requestParams.put("category", category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String paramsJson = requestParams.toString();
        final RequestBody requestBody  = toJsonRequestBody(paramsJson);
        // Nothing is sent until the caller subscribes to the returned Observable.
        return apiService.getTemplateVideos(requestBody);
    }



}
