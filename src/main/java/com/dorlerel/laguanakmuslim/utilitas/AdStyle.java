package com.dorlerel.laguanakmuslim.utilitas;

/**
 * The look of a native ad template; built with AdStyleBuilder.
 */
public class AdStyle {

    public static class AdStyleBuilder {

        /**
         * Carries nothing yet: every build returns a new style with no settings.
         */
        public AdStyle build() {
            return new AdStyle();
        }
    }
}
