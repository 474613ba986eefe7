// Stand-in for com.google.firebase.crashlytics.internal.common.DataCollectionArbiter (firebase-crashlytics,
// not served here). The code only holds it as a field type (app/crashreport/AppInfoData) and calls no member.
package com.google.firebase.crashlytics.internal.common;

public class DataCollectionArbiter {
}
