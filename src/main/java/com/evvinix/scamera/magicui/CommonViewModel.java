/*
 * Fetches template and category lists through the Retrofit service with RxJava. Each response is
 * turned into a list that is empty when its code is not 0, and the list is published to LiveData
 * on the main thread. loadTemplates additionally marks each template already stored in a cache
 * folder. The subscriptions from loadTemplates and loadVideoCategories go into disposables, which
 * onCleared disposes. fetchVideoTemplates passes its results to VideoTemplatesObserver instead.
 */
package com.evvinix.scamera.magicui;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonViewModel extends ViewModel {
    public MutableLiveData<List<TemplateBean>> templatesLiveData = new MutableLiveData<>();

    /**
     * Starts at 1 and grows by one on each successful loadTemplates emission; no request in this
     * class sends it.
     */
    public int pageIndex = 1;
    public int pageSize = 20;
    public String cacheDir;

    public MutableLiveData<List<TempCategoryBean>> categoriesLiveData = new MutableLiveData<>();
    /**
     * The requests in flight, disposed when the ViewModel is cleared.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCleared() {
        // Disposing cuts off pending requests so that their callbacks do not set LiveData after
        // the ViewModel is gone.
        disposables.dispose();
    }

    /**
     * Marks each template whose file already exists under the app cache directory plus cacheKey.
     * Each call replaces cacheDir; its mapping keeps the folder of its own call.
     */
    public void loadTemplates(String faceId, String category, final String cacheKey) {
        // Example: cacheKey "faces" gives <app cache>/faces, and a template titled "a.png" is
        // looked for at <app cache>/faces/a.png.
        cacheDir =  CommonUtils.getContext().getCacheDir().getAbsolutePath() +File.separator
                + cacheKey;
        final String folder = cacheDir;

        // The request runs on the io scheduler, the file checks run on a new thread rather than
        // the main thread, and results are delivered on the main thread.
        RetrofitFactory.getInstance().fetchTemplatePictures(faceId, category)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .flatMap(beanBaseBean -> {
                    List<TemplateBean> data = new ArrayList<>();
                    // A non-zero code yields an empty list, which subscribers see the same way as
                    // an error.
                    if (beanBaseBean.getCode() == 0) {
                        for (TemplateBean bean : beanBaseBean.getDataBean().list) {
                            String filePath = folder + File.separator + bean.getTitle();
                            if (new File(filePath).exists()) {
                                // The beans are changed in place, so the published list carries
                                // localExist and localPath.
                                bean.setLocalExist(true);
                                bean.setLocalPath(filePath);
                            } else {
                                bean.setLocalExist(false);
                            }
                        }

                        data.addAll(beanBaseBean.getDataBean().list);
                    }
                    return Observable.just(data);
                })
                .observeOn(AndroidSchedulers.mainThread())//回到主线程处理数据
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        // The Observer is raw, so the item arrives as Object and is cast back to
                        // the list built in flatMap.
                        List<TemplateBean> templates = (List<TemplateBean>) o;

                        templatesLiveData.setValue(templates);
                        pageIndex++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // As for a failure code: an empty list.
                        templatesLiveData.setValue(new ArrayList<>());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The server filters by category; the list is cached and VideoTemplatesObserver publishes the
     * entries of that category.
     */
    public void fetchVideoTemplates(String faceId, String category) {
        // This subscription is not added to disposables, so onCleared does not cancel it.
        RetrofitFactory.getInstance().fetchTemplateVideos(faceId, category)
                .subscribeOn(Schedulers.io())
                .flatMap(CommonViewModel::toTemplateList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VideoTemplatesObserver(this, category));
    }

    public void loadVideoCategories(String faceId) {
        // On error only the stack trace is printed, and categoriesLiveData keeps its previous
        // value.
        disposables.add(RetrofitFactory.getInstance().fetchVideoCategories(faceId)
                .subscribeOn(Schedulers.io())
                .flatMap(CommonViewModel::toCategoryList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categoriesLiveData::setValue, Throwable::printStackTrace));
    }

    /**
     * Wraps the response in a one-item Observable for flatMap: the server list when code is 0,
     * otherwise an empty list.
     */
    public static ObservableSource<List<TempCategoryBean>> toCategoryList(BaseBean<TempCategoryBean> beanBaseBean) {
        List<TempCategoryBean> data = new ArrayList<>();
        if (beanBaseBean.getCode() == 0) {
            data.addAll(beanBaseBean.getDataBean().list);
        }

        return Observable.just(data);
    }

    /**
     * Same mapping as toCategoryList, for template responses; used by fetchVideoTemplates.
     */
    public static ObservableSource<List<TemplateBean>> toTemplateList(BaseBean<TemplateBean> beanBaseBean) {
        List<TemplateBean> data = new ArrayList<>();
        if (beanBaseBean.getCode() == 0) {
            data.addAll(beanBaseBean.getDataBean().list);
        }

        return Observable.just(data);
    }

    /**
     * Builds the same list as toTemplateList.
     */
    public static ObservableSource<List<TemplateBean>> toBeanList(BaseBean<TemplateBean> beanBaseBean) {
        List<TemplateBean> data = new ArrayList<>();
        if (beanBaseBean.getCode() == 0) {
            data.addAll(beanBaseBean.getDataBean().list);
        }

        return Observable.just(data);
    }
}
