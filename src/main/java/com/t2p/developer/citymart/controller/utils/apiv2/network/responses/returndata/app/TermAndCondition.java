package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app;

/**
 * The v2 terms answer; nothing reads its fields.
 */
public class TermAndCondition {
}
