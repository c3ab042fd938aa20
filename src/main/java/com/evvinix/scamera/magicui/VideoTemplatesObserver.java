/*
 * Receives one fetched template list from an RxJava source, stores it in the shared
 * DataCacheManager, and publishes the entries of its category to the view model's LiveData. The
 * subscription is handed to the view model's disposables so it can be disposed of with them. Each
 * delivered result, empty or not, moves the view model's pageIndex forward by one.
 */
package com.evvinix.scamera.magicui;

import androidx.annotation.NonNull;

import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.DataCacheManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

    /**
     * Caches the fetched template list, then publishes only the entries for category.
     */
    public class VideoTemplatesObserver implements Observer {
        public final String category;
        public final CommonViewModel viewModel;

        public VideoTemplatesObserver(CommonViewModel viewModel,final String category){
            this.category = category;
            this.viewModel = viewModel;
        }
            @Override
            public void onSubscribe(Disposable d) {
                // Added to the view model's collection so the view model can dispose of the
                // request along with its other work.
                viewModel.disposables.add(d);
            }

            @Override
            public void onNext(@NonNull Object o) {
                // Unchecked cast: any emission that isn't a List throws ClassCastException here,
                // before the cache is touched.
                List<TemplateBean> templates = (List<TemplateBean>) o;
                // The shared list is replaced on every result, even an empty one.
                DataCacheManager.getInstance().templates = templates;
                // An empty result leaves the LiveData unchanged, yet pageIndex still advances.
                if (templates.size() > 0) {
                    // Filters the cache that was just replaced, so the published list always comes
                    // from this result.
                    viewModel.templatesLiveData.setValue(DataCacheManager.getInstance().getTemplatesByCategory(this.category));
                }
                viewModel.pageIndex++;
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the cache, the LiveData and pageIndex all stay
                // unchanged.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        };
