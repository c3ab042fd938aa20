/*
 * Declares the Retrofit endpoints that the app calls. Every method POSTs a JSON RequestBody to a
 * fixed path and returns an RxJava Observable that the Gson converter set up in RetrofitFactory
 * decodes into the named bean. The /mc paths serve home data, ad config, templates, categories and
 * wallpapers, and the /psy paths serve the tc lists and also send explicit JSON Content-Type and
 * Accept headers. Callers build bodies with RetrofitFactory.toJsonRequestBody and get an
 * implementation from RetrofitFactory, which creates it.
 */
package com.evvinix.common.lib.retorfit;

import com.evvinix.common.lib.bean.AdConfigBean;
import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.CategoryBean;
import com.evvinix.common.lib.bean.MainDataBean;
import com.evvinix.common.lib.bean.Mind.Content.MindListDetailBean;
import com.evvinix.common.lib.bean.Mind.MindHomeBean;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.bean.WallPaperBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The paths start with a slash, so Retrofit resolves them against the host root of the base URL
 * and ignores any path part the base URL has.
 */
public interface ApiService {

    /**
     * 首页数据
     */
    @POST("/mc/api/home/v1")
    Observable<MainDataBean> getHomeData(@Body RequestBody body);

    /**
     * As with every method here, the request is sent only when the returned Observable is
     * subscribed, and each new subscription sends it again.
     */
    @POST("/mc/api/ad-config/v1")
    Observable<AdConfigBean> getAdConfig(@Body RequestBody body);


    /**
     * template pictures
     */
    @POST("/mc/api/template/pictures/v1")
    Observable<BaseBean<TemplateBean>> getTemplatePictures(@Body RequestBody body);


    /**
     * 视频分类
     */
    @POST("/mc/api/template/video-categories/v1")
    Observable<BaseBean<TempCategoryBean>> getVideoCategories(@Body RequestBody body);

    /**
     * wallpapers
     */
    @POST("/mc/api/wallpaper/wallpapers/v1")
    Observable<BaseBean<WallPaperBean>> getWallpapers(@Body RequestBody body);

    /*
     *   pic categories
     */
    @POST("/mc/api/template/picture-categories/v1")
    Observable<BaseBean<TempCategoryBean>> getPictureCategories(@Body RequestBody body);

    /**
     * template videos
     */
    @POST("/mc/api/template/videos/v1")
    Observable<BaseBean<TemplateBean>> getTemplateVideos(@Body RequestBody body);

    /*
     *  wallpaper categories
     */
    @POST("/mc/api/wallpaper/wallpaper-categories/v1")
    Observable<BaseBean<CategoryBean>> getWallpaperCategories(@Body RequestBody body);



    /**
     * 首页数据
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("/psy/api/tc/home/v1")
    Observable<MindHomeBean> getMindHome(@Body RequestBody body);


    /**
     * tc category list
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("/psy/api/tc/category-list/v1")
    Observable<MindListDetailBean> getMindCategoryList(@Body RequestBody body);



    /**
     * more
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("/psy/api/tc/more-list/v1")
    Observable<MindListDetailBean> getMoreMindList(@Body RequestBody body);


    /**
     * popular
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("/psy/api/tc/popular-list/v1")
    Observable<MindListDetailBean> getPopularMindList(@Body RequestBody body);



}
