package com.raldarel;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, plus the calendar view the planning screen inflates: its package, sun.bob, is one
 * that Robolectric never loads into its sandbox on its own, so the view would not be an Android View.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new WithCalendarView(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
    }

    private static final class WithCalendarView extends InstrumentationConfiguration {
        WithCalendarView(InstrumentationConfiguration.Builder b) {
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
                    b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith("sun.bob.") || super.shouldAcquire(name);
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == getClass() && super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode() * 31 + 7;
        }
    }
}
