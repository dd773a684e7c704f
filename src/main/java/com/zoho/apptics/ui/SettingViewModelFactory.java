/*
 * Builds settings view models through a public constructor taking one SettingAction. It passes
 * either the factory's action or a substitute found by reflection.
 */
package com.zoho.apptics.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class SettingViewModelFactory implements ViewModelProvider.Factory {

    private final SettingAction settingAction;

    public SettingViewModelFactory(SettingAction settingAction) {
        this.settingAction = settingAction;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            SettingAction settingAction_ = settingAction;
            try {
                // a fake action, when present, replaces the given one
                Class<?> clz = Class.forName("com.zoho.apptics.core.SettingActionFake");
                // Any failure here, such as a missing class or a missing static INSTANCE field, is
                // swallowed and the given action is kept.
                Field f = clz.getDeclaredField("INSTANCE");
                Object instance = f.get(null);
                if (instance != null) {
                    settingAction_ = (SettingAction) instance;
                }
            } catch (Exception ignored) {
            }
            // modelClass needs a public constructor taking exactly SettingAction; otherwise
            // NoSuchMethodException reaches rethrow.
            Constructor<T> constructor = modelClass
                    .getConstructor(SettingAction.class);

            return constructor.newInstance(settingAction_);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws the caught throwable unchanged, checked or not, because the cast to E is erased. The
     * RuntimeException return type only lets callers write throw rethrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
