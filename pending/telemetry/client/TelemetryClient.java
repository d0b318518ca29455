/*
 * Client handle for the API named "ClientTelemetry.API".
 */
package telemetry.client;

import android.app.Activity;
import android.content.Context;

import apicommon.ApiKey;

import apiclient.ApiCallbacks;
import apiclient.ApiClient;
import apiclient.ApiListener;

import apis.ApiDefinition;

import app.parcel.ApiBuilder;

public final class TelemetryClient extends ApiClient {
  /**
   * Built once when the class loads from an ApiKey and an ApiBuilder and shared by every instance;
   * the constructor forwards its context, activity, API and callbacks to ApiClient unchanged.
   */
  public static final ApiDefinition clientApi;

  static {
    final ApiKey factory = new ApiKey(11);
    final ApiBuilder parcel = new ApiBuilder(3);
    clientApi = new ApiDefinition("ClientTelemetry.API", parcel, factory);
  }

  public TelemetryClient(
      final Context context,
      final Activity activity,
      final ApiDefinition api,
      final ApiCallbacks callbacks,
      final ApiListener listener) {
    super(context, activity, api, callbacks, listener);
  }
}
