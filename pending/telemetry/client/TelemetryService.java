/*
 * Service connection for the client telemetry interface: it hands 270, the connection settings and
 * both listeners to its base class, keeps the options, and answers the overridden methods with
 * fixed values: the interface descriptor, the start action, a feature list and a binder-to-proxy
 * conversion.
 */
package telemetry.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import apicommon.FeatureInfo;

import featuresets.TelemetryFeatures;

import options.TelemetryOptions;

import services.ConnectionListener;

import settings.ConnectionSettings;

public final class TelemetryService extends com.google.android.gms.common.internal.a_2 {
  public final TelemetryOptions options;

  public TelemetryService(
      final Context context,
      final Looper looper,
      final ConnectionSettings clientSettings,
      final TelemetryOptions apiOptions,
      final ConnectionListener connectionListener,
      final ConnectionListener connectionFailedListener) {
    super(context, looper, 270, clientSettings, connectionListener, connectionFailedListener);
    this.options = apiOptions;
  }

  @Override
  public final int g() {
    // Fixed value returned to the base class; it does not depend on the options or settings.
    return 203400000;
  }

  @Override
  public final IInterface k(final IBinder binder) {
    // Converts a binder into the interface: null in gives null out; a same-process implementation
    // that is already a TelemetryServiceProxy is returned as is; otherwise a new proxy wraps the
    // remote binder.
    if (binder == null) {
      return null;
    }
    final IInterface queryLocalInterface = binder.queryLocalInterface(
        "com.google.android.gms.common.internal.service.IClientTelemetryService");
    if (queryLocalInterface instanceof TelemetryServiceProxy) {
      return (TelemetryServiceProxy) queryLocalInterface;
    }
    return new TelemetryServiceProxy(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 1);
  }

  @Override
  public final FeatureInfo[] l() {
    return TelemetryFeatures.features;
  }

  @Override
  public final Bundle m() {
    // The options are only dereferenced, so a null options object throws NullPointerException
    // here; otherwise an empty Bundle is returned.
    this.options.getClass();
    return new Bundle();
  }

  @Override
  public final String o() {
    // Must match the descriptor used in k for the local-interface lookup and the proxy.
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  public final String p() {
    return "com.google.android.gms.common.telemetry.service.START";
  }

  @Override
  public final boolean q() {
    return true;
  }
}
