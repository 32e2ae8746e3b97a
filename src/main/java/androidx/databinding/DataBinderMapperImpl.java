package androidx.databinding;

/**
 * The app's list of data-binding mappers, which DataBindingUtil loads by this name (the binding
 * compiler writes it in an Android build): one line per package that has binding layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.baijiayun.liveuibase.DataBinderMapperImpl());
    }
}
