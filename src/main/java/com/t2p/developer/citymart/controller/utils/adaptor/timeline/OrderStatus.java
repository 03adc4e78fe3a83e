/*
 * Defines three item states, in ordinal order COMPLETED, ACTIVE, INACTIVE.
 */
package com.t2p.developer.citymart.controller.utils.adaptor.timeline;

/**
 * item status.
 */

public enum OrderStatus {
    COMPLETED,
    ACTIVE,
    INACTIVE
}
