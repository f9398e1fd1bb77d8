package com.dortedex.acc;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Cloud hosts the app starts from.
 */
public class UrlConstants {

    /**
     * ACC WS hosts asked for the site resources (the ACC WS and OAuth hosts to use), in order: the
     * next one is tried when one fails.
     */
    public static final List<String> ACC_WS_SITE_RESOURCES_HOSTS = Collections.unmodifiableList(
            Arrays.asList("https://relay01.remote.example", "https://relay02.remote.example"));

    private UrlConstants() {
    }
}
