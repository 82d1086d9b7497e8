package androidx.databinding;

import app.binding.AppDataBinderMapper;

/**
 * The mapper DataBindingUtil looks up by this name; it hands each layout to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new AppDataBinderMapper());
    }
}
