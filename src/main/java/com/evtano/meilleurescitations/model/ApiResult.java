/*
 * Holds a parsed page of quotes: a list of results, each an id and text, plus metadata with a next
 * string. Both fields start non-null and empty.
 */
package com.evtano.meilleurescitations.model;

import java.util.ArrayList;
import java.util.List;

public class ApiResult {
    public Metadata metadata = new Metadata();
    public List<Result> results = new ArrayList<>();

    public class Result {
        public Long id;
        public String text;

        @Override
        public String toString() {
            return "Result{" +
                    "id=" + id +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

    public class Metadata {
        public String next;
    }
}
