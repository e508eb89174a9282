/*
 * One argument-free hook whose true result stops the choice being recorded.
 */
package com.teldelor.devro.audio;

/**
 * Sees a choice before ActivityChooserModel records it; returning true consumes the choice.
 */
public interface ActivityChooseInterceptor {
    boolean intercept();
}
