/*
 * Gives Glide a disk cache in the app's internal cache directory, named after the app_name string
 * resource and capped at 100 * 1024 * 1024 bytes, which is 100 MiB.
 */
package com.tech.weatherlive.ui.base.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.eldatro.weatherlive.pro.R;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, context.getString(R.string.app_name), 100 * 1024 * 1024));
    }
}
