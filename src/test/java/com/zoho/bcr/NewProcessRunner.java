package com.zoho.bcr;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test as a new process of the app would run: in a Robolectric sandbox (class loader) of its
 * own, so that what the app keeps in static fields (its foreground listener, the purchase flags) starts
 * afresh, as it does at each start on a phone.
 */
public class NewProcessRunner extends RobolectricTestRunner {

    public NewProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The package named holds no class: it only makes the sandbox the test's own.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
