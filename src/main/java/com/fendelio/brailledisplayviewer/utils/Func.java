package com.fendelio.brailledisplayviewer.utils;

import java.util.List;

/**
 * Small checks shared by the models, adapters and presenters.
 */
public class Func {

    public static class Lists {

        /**
         * A list is valid when it exists and holds at least one element.
         */
        public static boolean isValid(List<?> list) {
            return list != null && !list.isEmpty();
        }
    }

    public static class Text {

        /**
         * Null and "" are empty; a string of spaces is not.
         */
        public static boolean isEmpty(String text) {
            return text == null || text.isEmpty();
        }
    }
}
