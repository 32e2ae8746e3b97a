/*
 * The app's data-binding mapper, which androidx.databinding.DataBindingUtil loads by this name.
 * The data-binding compiler generates it in the app; here it is written by hand. It names the
 * packages that have binding classes; each package's <package>.DataBinderMapperImpl is loaded
 * when first needed, and a package whose mapper is not there is skipped.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.baijiayun.videoplayer.ui");
        addMapper("com.baijiayun.liveuibase");
        addMapper("com.baijiayun.liveshow.ui");
    }
}
