/*
 * Stand-in for Stetho (com.facebook.stetho:stetho), the debug bridge to Chrome DevTools: not part
 * of this build, so initialize() opens nothing.
 */
package com.facebook.stetho;

import android.content.Context;

public class Stetho {

    private Stetho() {
    }

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder();
    }

    public static DumperPluginsProvider defaultDumperPluginsProvider(Context context) {
        return new DumperPluginsProvider() {
        };
    }

    public static InspectorModulesProvider defaultInspectorModulesProvider(Context context) {
        return new InspectorModulesProvider() {
        };
    }

    public static void initialize(Initializer initializer) {
    }

    public static final class Initializer {
        private Initializer() {
        }
    }

    public static final class InitializerBuilder {
        private InitializerBuilder() {
        }

        /**
         * Both builder methods here ignore their provider, unlike Stetho, whose builder keeps it
         * so the built initializer enables that feature.
         */
        public InitializerBuilder enableDumpapp(DumperPluginsProvider plugins) {
            return this;
        }

        public InitializerBuilder enableWebKitInspector(InspectorModulesProvider modules) {
            return this;
        }

        public Initializer build() {
            return new Initializer();
        }
    }
}
