/*
 * Each load method builds a JSON body with body() and runs the Retrofit call through load(). The
 * request runs on the io scheduler and the reply arrives on the main thread. A reply with code 0
 * is published to one LiveData that screens observe. Errors are only printed, so the LiveData
 * keeps its previous value.
 */
package com.evvinix.camera.magic.ui.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evvinix.common.lib.bean.CategoryBean;
import com.evvinix.common.lib.bean.MainBean;
import com.evvinix.common.lib.bean.MainDataBean;
import com.evvinix.common.lib.bean.Mind.Content.MindListBean;
import com.evvinix.common.lib.bean.Mind.MindHomeBean;
import com.evvinix.common.lib.bean.WallPaperBean;
import com.evvinix.common.lib.retorfit.RetrofitFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of the main tabs (home feed, wallpapers, mind tests) as LiveData, loaded through
 * RetrofitFactory. A failed request or a non-zero code leaves the value unset.
 */
public class CommonViewModel extends ViewModel {
    public MutableLiveData<List<MainBean>> mainData = new MutableLiveData<>();
    public MutableLiveData<List<CategoryBean>> categoryList = new MutableLiveData<>();
    public MutableLiveData<List<WallPaperBean>> wallpaperList = new MutableLiveData<>();
    public MutableLiveData<MindHomeBean.DataBean> mindHome = new MutableLiveData<>();
    public MutableLiveData<List<MindListBean>> mindList = new MutableLiveData<>();

    /**
     * Arguments come in key-value pairs, and a pair with a null or empty value is skipped. For
     * example, body("category", null, "type", "3") adds only type=3 to the common params. With no
     * arguments, only the common params are sent.
     */
    public RequestBody body(String... keyValues) {
        JSONObject params = RetrofitFactory.getInstance().buildCommonParams();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (!TextUtils.isEmpty(keyValues[i + 1])) {
                    params.put(keyValues[i], keyValues[i + 1]);
                }
            }
        } catch (JSONException e) {
            // A JSON error keeps the pairs added so far, and the request body is still built and
            // returned.
            e.printStackTrace();
        }
        return RetrofitFactory.getInstance().toJsonRequestBody(params.toString());
    }

    /**
     * Delivering onNext on the main thread lets the callbacks call setValue directly. An error
     * reaches only printStackTrace.
     */
    public <T> void load(Observable<T> observable, Consumer<T> onNext) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, Throwable::printStackTrace);
    }

    /**
     * Home rows: banner, icons, the section title, then the face grid titled "cameras".
     */
    public void loadMainData() {
        load(RetrofitFactory.getInstance().apiService.getHomeData(body()), bean -> {
            // A non-zero code or missing data leaves mainData unchanged.
            if (bean.getCode() != 0 || bean.getData() == null) {
                return;
            }
            MainDataBean.DataBean data = bean.getData();
            List<MainBean> rows = new ArrayList<>();
            MainBean banner = new MainBean();
            // The rows are built in a fixed order with item types 0 to 3. Each row fills only its
            // own field.
            banner.itemType = 0;
            banner.bannerBeans = data.banners;
            rows.add(banner);
            MainBean icons = new MainBean();
            icons.itemType = 1;
            icons.iconsBeans = data.icons;
            rows.add(icons);
            MainBean title = new MainBean();
            title.itemType = 2;
            title.title = data.title;
            rows.add(title);
            MainBean faces = new MainBean();
            faces.itemType = 3;
            // The face row always gets the literal title "cameras", not a title from the reply.
            faces.title = "cameras";
            faces.faceBeans = data.cameras;
            rows.add(faces);
            mainData.setValue(rows);
        });
    }

    public void loadCategories() {
        load(RetrofitFactory.getInstance().apiService.getWallpaperCategories(body()), bean -> {
            if (bean.getCode() == 0) {
                // The whole category list is replaced on each successful reply.
                categoryList.setValue(bean.getDataBean().list);
            }
        });
    }

    public void loadWallpapers(String category, int type) {
        // type is always sent, for example 2 as "2", because its string is never empty. category
        // is omitted when null or empty.
        load(RetrofitFactory.getInstance().apiService.getWallpapers(body("category", category,
                "type", String.valueOf(type))), bean -> {
            if (bean.getCode() == 0) {
                wallpaperList.setValue(bean.getDataBean().list);
            }
        });
    }

    public void loadMindHome() {
        load(RetrofitFactory.getInstance().apiService.getMindHome(body()), bean -> {
            if (bean.getCode() == 0) {
                mindHome.setValue(bean.getData());
            }
        });
    }

    /**
     * contentType 2: popular tests, 3: recommended tests, otherwise the tests of category.
     */
    public void loadMindList(int contentType, String category) {
        RequestBody body = body("category", category);
        // Content type 2 uses the popular endpoint, 3 the more endpoint, and any other value the
        // category endpoint. All three get the same body, built with the category.
        load(contentType == 2 ? RetrofitFactory.getInstance().apiService.getPopularMindList(body)
                : contentType == 3 ? RetrofitFactory.getInstance().apiService.getMoreMindList(body)
                : RetrofitFactory.getInstance().apiService.getMindCategoryList(body), bean -> {
            if (bean.getCode() == 0) {
                mindList.setValue(bean.getData().list);
            }
        });
    }
}
