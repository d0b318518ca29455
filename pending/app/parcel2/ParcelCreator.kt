/*
 * Rebuilds objects from Android Parcels for a fixed set of types, choosing the decoder by the
 * integer given at construction, and writes one of those types back out. Most branches read a
 * framed object: ParcelReader.validateObjectHeader gives an end offset, then an int header is read
 * for each field and its low 16 bits pick the field. Unknown field ids go to skipUnknownField, and
 * ParcelReader.ensureAtEnd closes the object. Other branches read values in one fixed sequence, so
 * they depend exactly on the writer's order. newArray uses the same type numbers, and the
 * companion's writeSettings writes, through ParcelWriter, the framed layout that type 16 reads
 * back.
 */
package app.parcel2

import android.accounts.Account
import android.app.PendingIntent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import androidx.versionedparcelable.ParcelImpl
import api.FeatureInfo
import api.ResolutionInfo
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.huawei.location.req.LocationRequestInfo
import connection.AccountRequest
import connection.AuthRequestOptions
import connection.ConnectionParams
import connection.ConnectionRequest
import connection.ResponseBundle
import connection.ServiceRequest
import connection.SettingsRequest
import connection.SignInRequest
import location.LocationData
import location.LocationResult
import parcelreader.ParcelReader
import parcelwriter.ParcelWriter
import recognition.ActivityRecognitionState
import sampling.LocationSample
import service.ServiceState
import java.util.ArrayList

/**
 * One ParcelCreator serves one type number for its whole life, since type is a val. Types 0 to 18
 * each have a decoder, and every other value, negative ones included, falls back to ParcelImpl;
 * for example ParcelCreator(5) decodes Status objects and ParcelCreator(99) yields ParcelImpl.
 */
class ParcelCreator(val type : Int) : Parcelable.Creator<Any> {
    /**
     * Reads from the parcel's current data position onward, so the caller must place the parcel at
     * the start of the object. The class of the returned value depends only on type, never on the
     * parcel's content.
     */
    override fun createFromParcel(parcel : Parcel) : Any {
        return when (type) {
            0 -> {
                // 零 - SensorRequestData
                val data = SensorRequestData().apply {
                    // Fields are read strictly in sequence with no ids or framing: position,
                    // visiblePosition and offsetCount come first, and a writer that changes this
                    // order shifts every later read.
                    position = parcel.readInt()
                    visiblePosition = parcel.readInt()
                    offsetCount = parcel.readInt()
                    // A count of zero or below reads no array and leaves offsets as
                    // SensorRequestData sets it. Otherwise Parcel.readIntArray fills the fresh
                    // array and throws if the stored length differs from offsetCount; a count of 3
                    // needs a stored three-int array.
                    if (offsetCount > 0) {
                        offsets = IntArray(offsetCount)
                        parcel.readIntArray(offsets)
                    }
                    // lookup follows the same count-then-array rule as offsets, and it is read
                    // only after the offsets array has been consumed.
                    lookupCount = parcel.readInt()
                    if (lookupCount > 0) {
                        lookup = IntArray(lookupCount)
                        parcel.readIntArray(lookup)
                    }
                    // Booleans are stored as ints, and only the exact value 1 maps to true, so a
                    // stored 2 or -1 reads as false.
                    reversed = parcel.readInt() == 1
                    anchorFromEnd = parcel.readInt() == 1
                    lastRtl = parcel.readInt() == 1
                    // readArrayList loads the list elements with SensorDataPoint's class loader;
                    // this is the last value of the record.
                    dataPoints = parcel.readArrayList(SensorDataPoint::class.java.classLoader)
                }
                data
            }
            1 -> {
                // 壹 - ResolutionInfo
                var versionCode: Int = 0
                var statusCode: Int = 0
                var message: String? = null
                var resolution: PendingIntent? = null
                // validateObjectHeader returns the end offset of this object, and the loop keeps
                // reading field headers until the data position reaches that offset.
                val end: Int = ParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header: Int = parcel.readInt()
                    // Int.toChar keeps only the low 16 bits of header, so the field id comes from
                    // those bits; a header of 0x00040002 selects field 2. Fields may arrive in any
                    // order, and if an id repeats, the later value overwrites the earlier one.
                    when (header.toChar()) {
                        '\u0001' -> {
                            versionCode = ParcelReader.readInt(parcel, header)
                        }

                        '\u0002' -> {
                            statusCode = ParcelReader.readInt(parcel, header)
                        }

                        '\u0003' -> {
                            resolution = ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR) as PendingIntent?
                        }

                        '\u0004' -> {
                            message = ParcelReader.createString(parcel, header)
                        }

                        else -> {
                            // Ids without a branch here are handed to skipUnknownField instead of
                            // being read as any known field.
                            ParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                // end is handed to ensureAtEnd only after the loop exits, so this call must stay
                // after the last field read.
                ParcelReader.ensureAtEnd(parcel, end)
                ResolutionInfo(versionCode, statusCode, resolution, message)
            }
            2 -> {
                // 贰 - FeatureInfo
                var name: String? = null
                var oldVersion: Int = 0
                // version starts at -1 rather than 0, so a FeatureInfo whose field 3 is absent
                // differs from one that stored 0.
                var version: Long = -1
                val end: Int = ParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header: Int = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            name = ParcelReader.createString(parcel, header)
                        }

                        '\u0002' -> {
                            oldVersion = ParcelReader.readInt(parcel, header)
                        }

                        '\u0003' -> {
                            // checkSize is given 8, the byte size of a Long, before readLong takes
                            // the value straight from the parcel.
                            ParcelReader.checkSize(parcel, header, 8)
                            version = parcel.readLong()
                        }

                        else -> {
                            ParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end)
                FeatureInfo(name, oldVersion, version)
            }
            3 -> {
                // 叁 - LocationRequestInfo
                LocationRequestInfo(parcel)
            }
            4 -> {
                // 肆 - Scope
                val end: Int = ParcelReader.validateObjectHeader(parcel)
                var versionCode: Int = 0
                var scopeUri: String? = null
                while (parcel.dataPosition() < end) {
                    val header: Int = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            versionCode = ParcelReader.readInt(parcel, header)
                        }

                        '\u0002' -> {
                            scopeUri = ParcelReader.createString(parcel, header)
                        }

                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end)

                // Scope gets versionCode 0 and a null URI when neither field is present.
                Scope(versionCode, scopeUri)
            }
            5 -> {
                // 伍 - Status
                var statusCode: Int = 0
                var statusMessage: String? = null
                var pendingIntent: PendingIntent? = null
                var resolution: ResolutionInfo? = null
                val end: Int = ParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header: Int = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            statusCode = ParcelReader.readInt(parcel, header)
                        }

                        '\u0002' -> {
                            statusMessage = ParcelReader.createString(parcel, header)
                        }

                        '\u0003' -> {
                            // The PendingIntent in field 3 is decoded through
                            // PendingIntent.CREATOR and stays null if absent.
                            pendingIntent = ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR) as PendingIntent?
                        }

                        '\u0004' -> {
                            // Field 4 is a nested ResolutionInfo decoded through
                            // ResolutionInfo.CREATOR, inside this object's end offset.
                            resolution = ParcelReader.createParcelable(parcel, header, ResolutionInfo.CREATOR) as ResolutionInfo?
                        }

                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end)
                Status(statusCode, statusMessage, pendingIntent, resolution)

            }
            // LocationResult gets only the list from createTypedArrayList. That call reads an
            // element count and then each element through LocationData.CREATOR, and a stored
            // negative count gives null.
            6 -> {
                // 陆 - LocationResult
                LocationResult().apply { locations = parcel.createTypedArrayList(LocationData.CREATOR) }
            }
            7 -> {
                // 柒 - LocationData
                val data = LocationData()
                // The provider string is read only when the new LocationData has no Location yet;
                // Location(provider) then starts from that provider name.
                if (data.location == null) {
                    data.location = Location(parcel.readString())
                }
                data.location.setTime(parcel.readLong())
                data.location.setElapsedRealtimeNanos(parcel.readLong())
                // 读取并丢弃1个字节
                parcel.readByte()
                data.location.setLatitude(parcel.readDouble())
                data.location.setLongitude(parcel.readDouble())
                data.location.setAltitude(parcel.readDouble())
                data.location.setSpeed(parcel.readFloat())
                data.location.setBearing(parcel.readFloat())
                data.location.setAccuracy(parcel.readFloat())
                // The three accuracy floats are read only on API 26 and above, where these
                // Location setters exist. The byte layout this branch expects therefore depends on
                // the reading device's SDK level, and a writer must match it.
                if (Build.VERSION.SDK_INT >= 26) {
                    data.location.setVerticalAccuracyMeters(parcel.readFloat())
                    data.location.setSpeedAccuracyMetersPerSecond(parcel.readFloat())
                    data.location.setBearingAccuracyDegrees(parcel.readFloat())
                }
                // readBundle uses LocationData's class loader for any Parcelable values in the
                // extras, and a null result is passed to setExtras as it is.
                val extras = parcel.readBundle(data.javaClass.classLoader)
                data.location.setExtras(extras);
                data
            }
            8 -> {
                // 捌 - ActivityRecognitionState
                val state = ActivityRecognitionState(parcel)
                // After ActivityRecognitionState's constructor has read its part, one more byte
                // decides active: any nonzero byte, such as 1 or -1, gives true.
                state.active = parcel.readByte() as Byte != 0.toByte()
                state
            }
            9 -> {
                // 玖 - ServiceRequest
                var version: Int = 0
                var requests: ArrayList<ConnectionRequest>? = null
                val end = ParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            version = ParcelReader.readInt(parcel, header)
                        }

                        '\u0002' -> {
                            // Each element of the field 2 list goes through
                            // ConnectionRequest.CREATOR; if the field is absent, requests stays
                            // null and ServiceRequest receives null.
                            requests = ParcelReader.createTypedList(parcel, header, ConnectionRequest.CREATOR) as ArrayList<ConnectionRequest>?
                        }

                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end)
                ServiceRequest(version, requests)
            }
            10 -> {
                // 拾 - ConnectionRequest
                var methodKey = 0
                var resultCode : Int = 0
                var connectionResultCode : Int = 0
                var startTime : Long = 0
                var endTime : Long = 0
                var moduleId : String? = null
                var entryPoint : String? = null
                var serviceId : Int = 0
                // latency starts at -1, so a ConnectionRequest without field 9 reports -1 rather
                // than 0.
                var latency : Int = -1
                var end : Int = 0
                end = ParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    var header : Int = 0
                    header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            methodKey = ParcelReader.readInt(parcel, header)
                        }

                        '\u0002' -> {
                            resultCode = ParcelReader.readInt(parcel, header)
                        }

                        '\u0003' -> {
                            connectionResultCode = ParcelReader.readInt(parcel, header)
                        }

                        '\u0004' -> {
                            // Fields 4 and 5 are Longs, so each checks for 8 bytes before reading;
                            // startTime and endTime stay 0 when they are absent.
                            ParcelReader.checkSize(parcel, header, 8)
                            startTime = parcel.readLong()
                        }

                        '\u0005' -> {
                            ParcelReader.checkSize(parcel, header, 8)
                            endTime = parcel.readLong()
                        }

                        '\u0006' -> {
                            moduleId = ParcelReader.createString(parcel, header)
                        }

                        '\u0007' -> {
                            entryPoint = ParcelReader.createString(parcel, header)
                        }

                        '\b' -> {
                            // '\b' and '\t' are the char escapes for 8 and 9, so these branches
                            // handle fields 8 and 9.
                            serviceId = ParcelReader.readInt(parcel, header)
                        }

                        '\t' -> {
                            latency = ParcelReader.readInt(parcel, header)
                        }

                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end)
                ConnectionRequest(methodKey, resultCode, connectionResultCode, startTime, endTime, moduleId, entryPoint, serviceId, latency)
            }
            11 -> {
                // 拾壹 - AccountRequest
                var version: Int = 0
                var account: Account? = null
                var sessionId: Int = 0
                var signInAccount: GoogleSignInAccount? = null
                val end = ParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            version = ParcelReader.readInt(parcel, header)
                        }

                        '\u0002' -> {
                            // The Account and the GoogleSignInAccount come through
                            // createParcelable with their own CREATORs and stay null when absent,
                            // while version and sessionId stay 0.
                            account = ParcelReader.createParcelable(parcel, header, Account.CREATOR) as Account?
                        }

                        '\u0003' -> {
                            sessionId = ParcelReader.readInt(parcel, header)
                        }

                        '\u0004' -> {
                            signInAccount = ParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR) as GoogleSignInAccount?
                        }

                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end)
                AccountRequest(version, account, sessionId, signInAccount)
            }
            12 -> {
                // 拾贰 - ConnectionParams
                var version: Int = 0
                var binder: IBinder? = null
                var result: ResolutionInfo? = null
                var saveDefaultAccount: Boolean = false
                var fromCrossClientAuth: Boolean = false
                val end = ParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    // binder is read as a raw IBinder with readIBinder rather than as a
                    // Parcelable, and fields 4 and 5 go through readBoolean.
                    when (header.toChar()) {
                        '\u0001' -> version = ParcelReader.readInt(parcel, header)
                        '\u0002' -> binder = ParcelReader.readIBinder(parcel, header)
                        '\u0003' -> result = ParcelReader.createParcelable(parcel, header, ResolutionInfo.CREATOR) as ResolutionInfo?
                        '\u0004' -> saveDefaultAccount = ParcelReader.readBoolean(parcel, header)
                        '\u0005' -> fromCrossClientAuth = ParcelReader.readBoolean(parcel, header)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end)
                // Constructor arguments follow field ids 1 to 5 in order, with defaults for any
                // field the parcel omits.
                ConnectionParams(version, binder, result, saveDefaultAccount, fromCrossClientAuth)
            }
            13 -> {
                // 拾叁 - SignInRequest
                var version: Int = 0
                var invocationEnabled: Boolean = false
                var timingEnabled: Boolean = false
                var batchPeriod: Int = 0
                var maxInBatch: Int = 0
                val end = ParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    // batchPeriod and maxInBatch stay 0, and both flags stay false, when their
                    // fields are absent.
                    when (header.toChar()) {
                        '\u0001' -> version = ParcelReader.readInt(parcel, header)
                        '\u0002' -> invocationEnabled = ParcelReader.readBoolean(parcel, header)
                        '\u0003' -> timingEnabled = ParcelReader.readBoolean(parcel, header)
                        '\u0004' -> batchPeriod = ParcelReader.readInt(parcel, header)
                        '\u0005' -> maxInBatch = ParcelReader.readInt(parcel, header)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end)
                SignInRequest(version, invocationEnabled, timingEnabled, batchPeriod, maxInBatch)
            }
            14 -> {
                // 拾肆 - ResponseBundle
                var bundle: Bundle? = null
                var features: Array<FeatureInfo>? = null
                var connectionType: Int = 0
                var settings: SettingsRequest? = null
                val end = ParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    // Field 2 is a FeatureInfo array decoded through FeatureInfo.CREATOR, and
                    // field 4 is a SettingsRequest decoded through its own CREATOR.
                    when (header.toChar()) {
                        '\u0001' -> bundle = ParcelReader.createBundle(parcel, header)
                        '\u0002' -> features = ParcelReader.createTypedArray(parcel, header, FeatureInfo.CREATOR) as Array<FeatureInfo>?
                        '\u0003' -> connectionType = ParcelReader.readInt(parcel, header)
                        '\u0004' -> settings = ParcelReader.createParcelable(parcel, header, SettingsRequest.CREATOR) as SettingsRequest?
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end)
                // ResponseBundle is built empty and then every property is assigned. An absent
                // field therefore overwrites the property with null or 0, and ResponseBundle's own
                // defaults never survive.
                ResponseBundle().apply {
                    this.extras = bundle
                    this.features = features
                    this.connectionType = connectionType
                    this.settings = settings
                }
            }
            15 -> {
                // 拾伍 - SettingsRequest
                var rootConfig: SignInRequest? = null
                var invocationEnabled: Boolean = false
                var timingEnabled: Boolean = false
                var allowList: IntArray? = null
                var maxLogged: Int = 0
                var denyList: IntArray? = null
                val end = ParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> rootConfig = ParcelReader.createParcelable(parcel, header, SignInRequest.CREATOR) as SignInRequest?
                        '\u0002' -> invocationEnabled = ParcelReader.readBoolean(parcel, header)
                        '\u0003' -> timingEnabled = ParcelReader.readBoolean(parcel, header)
                        '\u0004' -> {
                            // For the int-array fields, readSize supplies the field's byte length.
                            // A size of 0 yields null; otherwise createIntArray reads the array
                            // and the position is set to position + size, skipping any bytes left
                            // in the field. For example, size 16 at position 200 resumes reading
                            // at 216.
                            val size = ParcelReader.readSize(parcel, header)
                            val position = parcel.dataPosition()
                            if (size == 0) allowList = null
                            else {
                                allowList = parcel.createIntArray()
                                parcel.setDataPosition(position + size)
                            }
                        }
                        '\u0005' -> maxLogged = ParcelReader.readInt(parcel, header)
                        '\u0006' -> {
                            // denyList follows the same size and repositioning rule as allowList.
                            val size = ParcelReader.readSize(parcel, header)
                            val position = parcel.dataPosition()
                            if (size == 0) denyList = null
                            else {
                                denyList = parcel.createIntArray()
                                parcel.setDataPosition(position + size)
                            }
                        }
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end)
                // When field 1 is absent, rootConfig stays null, and both int arrays stay null
                // whenever their fields are missing or empty.
                SettingsRequest(rootConfig, invocationEnabled, timingEnabled, allowList, maxLogged, denyList)
            }
            16 -> {
                // 拾陆 - AuthRequestOptions
                val end = ParcelReader.validateObjectHeader(parcel)
                var version: Int = 0
                var serviceId: Int = 0
                var clientVersion: Int = 0
                var accountName: String? = null
                var callback: IBinder? = null
                // Unlike the other branches, several defaults are not null: scopesArray starts as
                // DEFAULT_SCOPES, bundle as an empty Bundle, and both feature arrays as
                // DEFAULT_FEATURES. Those values remain whenever their fields are absent.
                var scopesArray: Array<Scope>? = AuthRequestOptions.DEFAULT_SCOPES
                var bundle: Bundle? = Bundle()
                var category: Account? = null
                var group: Array<FeatureInfo>? = AuthRequestOptions.DEFAULT_FEATURES
                var feature: Array<FeatureInfo>? = AuthRequestOptions.DEFAULT_FEATURES
                var supportsConnectionInfo: Boolean = false
                var option: Int = 0
                var requestsTelemetry: Boolean = false
                var name: String? = null

                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    // Ids 1 to 8 and 10 to 15 have branches, matching the ids writeSettings emits.
                    // Id 9 has no branch and goes to skipUnknownField like any other unknown id.
                    when (header.toChar()) {
                        '\u0001' -> version = ParcelReader.readInt(parcel, header)
                        '\u0002' -> serviceId = ParcelReader.readInt(parcel, header)
                        '\u0003' -> clientVersion = ParcelReader.readInt(parcel, header)
                        '\u0004' -> accountName = ParcelReader.createString(parcel, header)
                        '\u0005' -> callback = ParcelReader.readIBinder(parcel, header)
                        '\u0006' -> scopesArray = ParcelReader.createTypedArray(parcel, header, Scope.CREATOR) as Array<Scope>?
                        '\u0007' -> bundle = ParcelReader.createBundle(parcel, header)
                        '\b' -> category = ParcelReader.createParcelable(parcel, header, Account.CREATOR) as Account?
                        '\n' -> group = ParcelReader.createTypedArray(parcel, header, FeatureInfo.CREATOR) as Array<FeatureInfo>?
                        '\u000b' -> feature = ParcelReader.createTypedArray(parcel, header, FeatureInfo.CREATOR) as Array<FeatureInfo>?
                        '\u000c' -> supportsConnectionInfo = ParcelReader.readBoolean(parcel, header)
                        '\r' -> option = ParcelReader.readInt(parcel, header)
                        '\u000e' -> requestsTelemetry = ParcelReader.readBoolean(parcel, header)
                        '\u000f' -> name = ParcelReader.createString(parcel, header)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end)

                // Arguments are passed in field-id order: group comes from field 10 and feature
                // from field 11.
                AuthRequestOptions(
                    version,
                    serviceId,
                    clientVersion,
                    accountName,
                    callback,
                    scopesArray,
                    bundle,
                    category,
                    group,
                    feature,
                    supportsConnectionInfo,
                    option,
                    requestsTelemetry,
                    name
                )
            }
            17 -> {
                // Kotlin evaluates arguments left to right, so the parcel must hold a Parcelable,
                // two Longs, four Floats and an Int in that order. The Parcelable is loaded with
                // LocationSample's class loader, and the final Int gives true for any nonzero
                // value.
                LocationSample(
                    parcel.readParcelable(LocationSample::class.java.classLoader),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readInt() != 0
                )
            }
            18 -> {
                // ServiceState's constructor reads its part first. The int that follows is then
                // assigned to state, replacing whatever the constructor set.
                ServiceState(parcel).apply {
                    state = parcel.readInt()
                }
            }
            else -> {
                // Any type outside 0 to 18 builds a ParcelImpl from the parcel.
                ParcelImpl(parcel)
            }
        }
    }

    /**
     * Returns an array of nulls whose element class matches what createFromParcel builds for the
     * same type, so the two when blocks must change together. size goes straight to arrayOfNulls,
     * so a negative size throws NegativeArraySizeException.
     */
    override fun newArray(size : Int) : Array<out Any?> {

        return when (type) {
            0 -> arrayOfNulls<SensorRequestData>(size)
            1 -> arrayOfNulls<ResolutionInfo>(size)
            2 -> arrayOfNulls<FeatureInfo>(size)
            3 -> arrayOfNulls<LocationRequestInfo>(size)
            4 -> arrayOfNulls<Scope>(size)
            5 -> arrayOfNulls<Status>(size)
            6 -> arrayOfNulls<LocationResult>(size)
            7 -> arrayOfNulls<LocationData>(size)
            8 -> arrayOfNulls<ActivityRecognitionState>(size)
            9 -> arrayOfNulls<ServiceRequest>(size)
            10 -> arrayOfNulls<ConnectionRequest>(size)
            11 -> arrayOfNulls<AccountRequest>(size)
            12 -> arrayOfNulls<ConnectionParams>(size)
            13 -> arrayOfNulls<SignInRequest>(size)
            14 -> arrayOfNulls<ResponseBundle>(size)
            15 -> arrayOfNulls<SettingsRequest>(size)
            16 -> arrayOfNulls<AuthRequestOptions>(size)
            17 -> arrayOfNulls<LocationSample>(size)
            18 -> arrayOfNulls<ServiceState>(size)
            else -> arrayOfNulls<ParcelImpl>(size)
        }
    }

    companion object {
        @JvmStatic
        fun writeSettings(settings: AuthRequestOptions, parcel: Parcel, flags: Int) {

            // 20293 为对象头标记，返回值为写入起点
            val dest = ParcelWriter.beginObjectHeader(20293, parcel)

            // The 4 passed to writeHeader is the byte size of the int that follows it; each
            // primitive field gets its own header before its raw value.
            val version = settings.version                          // 1: 字段1（int）
            ParcelWriter.writeHeader(parcel, 1, 4)
            parcel.writeInt(version)

            val serviceId = settings.serviceId                      // 2: 字段2（int）
            ParcelWriter.writeHeader(parcel, 2, 4)
            parcel.writeInt(serviceId)

            val clientVersion = settings.clientVersion              // 3: 字段3（int）
            ParcelWriter.writeHeader(parcel, 3, 4)
            parcel.writeInt(clientVersion)

            ParcelWriter.writeString(parcel, 4, settings.accountName)           // 4: 字段4（String）

            ParcelWriter.writeIBinder(parcel, 5, settings.callback)             // 5: 字段5（IBinder）

            // scopes, extras and account are written under ids 6, 7 and 8, which the type-16
            // reader stores as scopesArray, bundle and category. flags is passed on to the typed
            // array and Parcelable writers.
            ParcelWriter.writeTypedArray(parcel, 6, settings.scopes, flags)     // 6: Scope 数组

            ParcelWriter.writeBundle(parcel, 7, settings.extras)                // 7: Bundle

            ParcelWriter.writeParcelable(parcel, 8, settings.account, flags)    // 8: Account

            // defaultFeatures goes to id 10 and apiFeatures to id 11, which the reader stores as
            // group and feature respectively; id 9 is skipped here as it is in the reader.
            ParcelWriter.writeTypedArray(parcel, 10, settings.defaultFeatures, flags)   // 10: FeatureInfo 数组

            ParcelWriter.writeTypedArray(parcel, 11, settings.apiFeatures, flags)       // 11: FeatureInfo 数组

            // Booleans are written as int 1 or 0 with size 4, and the type-16 branch reads fields
            // 12 and 14 back with readBoolean.
            val supportsConnectionInfo = if (settings.supportsConnectionInfo) 1 else 0  // 12: 字段12（boolean）
            ParcelWriter.writeHeader(parcel, 12, 4)
            parcel.writeInt(supportsConnectionInfo)

            val option = settings.option                            // 13: 字段13（int）
            ParcelWriter.writeHeader(parcel, 13, 4)
            parcel.writeInt(option)

            val requestsTelemetry = if (settings.requestsTelemetry) 1 else 0            // 14: 字段14（boolean）
            ParcelWriter.writeHeader(parcel, 14, 4)
            parcel.writeInt(requestsTelemetry)

            ParcelWriter.writeString(parcel, 15, settings.name)     // 15: 字段15（String）

            // finishObjectHeader receives the start returned by beginObjectHeader, so every field
            // write must happen between these two calls.
            ParcelWriter.finishObjectHeader(dest, parcel)
        }
    }
}
