/*
 * Turns an Android Parcel back into one of 29 object types, with the constructor argument [kind]
 * choosing the type for the instance's whole life. Most kinds that use the field-header loop share
 * one pattern: they take an end position from hi.a_2.p, read one header int per field, dispatch on
 * its field id, and call hi.a_2.f with that same end position once the loop stops. A field absent
 * from the stream leaves its local at the default set before the loop. The other kinds read values
 * in a fixed order with plain Parcel calls, so that order must match the writer's. newArray uses
 * the same kind numbers.
 */
package app.parcel

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.view.View

import androidx.fragment.app.q0_2
import androidx.fragment.app.v0_2
import androidx.fragment.app.y0_2

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.huawei.location.base.activity.entity.ClientInfo
import com.huawei.location.base.activity.entity.MovementEvent
import com.huawei.location.lite.common.http.response.ResponseInfo
import com.huawei.location.lite.common.util.filedownload.DownloadFileParam

import result.ActivityResultData
import result.IntentSenderRequest
import places.PlaceCluster
import bundles.ExtraBundle
import geofence.GeofenceEntry
import geofence.GeofenceRequest
import records.ProfileHolder
import records.SyncState
import records.TagList
import resolution.ResolutionInfo
import connection.ConnectionParams
import app.parcel2.SensorDataPoint
import app.parcel2.VersionInfo
import coroutines.wrap.t_2
import wrapping.WrapperUtils
import convert.ByteConverter

/**
 * Parcelable.Creator shared by several parcelable types; [kind] selects the type that is read
 * and the array type that is created.
 *
 * Field headers carry the field id in their low 16 bits.
 *
 * @property kind Discriminator selecting which deserialization strategy to use.
 */
class TypedParcelCreator(@JvmField val kind: Int) : Parcelable.Creator<Any?> {

    /**
     * Reads exactly one object from the current position of source and leaves the position after
     * it. Any kind outside 0 to 28, negative values included, falls to the final branch and yields
     * a SensorDataPoint, so an unexpected kind does not throw here.
     */
    override fun createFromParcel(source: Parcel): Any? {
        return when (kind) {
            // ── kind 0: SensorReading ────────────────
            0 -> {
                // The value from hi.a_2.p serves as the exclusive end of the field loop below and
                // is passed back to hi.a_2.f afterwards.
                val pos = hi.a_2.p(source)
                var v0       = 0
                var source3  = 0
                var acc      = 0.0
                var altitude = 0.0
                var value    = 0.0f
                // Defaults to -1 rather than 0, so a stream without field 9 yields -1 for the last
                // constructor argument.
                var destination = -1
                var time     = 0L
                var flags: Short = 0
                var tag: String? = null
                // Fields may come in any order and may be missing. The loop only looks at the id
                // in each header, and unknown ids go to hi.a_2.o, so extra fields from a newer
                // writer pass through without breaking the read.
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        1 -> tag       = hi.a_2.c(source, ch)
                        // Ids 2 to 5 call hi.a_2.s before a raw Parcel read, and the number passed
                        // always equals the width of that read: 8 for readLong or readDouble, 4
                        // for readInt.
                        2 -> { hi.a_2.s(source, ch, 8); time = source.readLong() }
                        // toShort keeps only the low 16 bits of the stored int; for example
                        // 0x12345 becomes 0x2345, and 0xFFFF becomes -1.
                        3 -> { hi.a_2.s(source, ch, 4); flags = source.readInt().toShort() }
                        4 -> { hi.a_2.s(source, ch, 8); acc = source.readDouble() }
                        5 -> { hi.a_2.s(source, ch, 8); altitude = source.readDouble() }
                        6 -> value     = hi.a_2.k(source, ch)
                        7 -> v0        = hi.a_2.m(source, ch)
                        8 -> source3   = hi.a_2.m(source, ch)
                        9 -> destination = hi.a_2.m(source, ch)
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                // Arguments do not follow field id order: time (id 2) goes in seventh, and v0 (id
                // 7) goes in second, after tag.
                SensorReading(tag, v0, flags, acc, altitude, value, time, source3, destination)
            }

            // ── kind 1: RouteSegment ─────────────────
            1 -> {
                val pos = hi.a_2.p(source)
                var tags: ArrayList<String>? = null
                var callback: PendingIntent? = null
                // Starts as an empty string, not null, so a stream without field 3 passes "" to
                // RouteSegment.
                var details: String? = ""
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        1 -> {
                            // The size from hi.a_2.n is kept so the position can jump to exactly
                            // the end of this field, whatever createStringArrayList used up.
                            val size = hi.a_2.n(source, ch)
                            val dataPosition = source.dataPosition()
                            if (size != 0) {
                                tags = source.createStringArrayList()
                                // Sets the position to the start of the list plus size, so the
                                // next header is read at the field boundary. With size 40 and a
                                // start of 100, reading resumes at 140.
                                source.setDataPosition(dataPosition + size)
                            } else {
                                // A zero size means the field carries no list, and the parcel is
                                // not read further for it.
                                tags = null
                            }
                        }
                        2 -> callback = hi.a_2.b(
                            source, ch, PendingIntent.CREATOR
                        ) as PendingIntent?
                        3 -> details = hi.a_2.c(source, ch)
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                RouteSegment(tags, callback, details)
            }

            // ── kind 2: ClientInfo ──────────────────────────────────
            2 -> ClientInfo(source)

            // ── kind 3: MovementEvent ───────────────────────────────
            3 -> {
                // The string must come before the int, in the order the writer used, because plain
                // reads carry no field ids.
                val name = source.readString()
                val code = source.readInt()
                MovementEvent(name, code)
            }

            // ── kind 4: androidx.fragment.app.b_2 ───────────────────
            4 -> androidx.fragment.app.b_2(source)

            // ── kind 5: androidx.fragment.app.c_2 ───────────────────
            5 -> androidx.fragment.app.c_2(source)

            // ── kind 6: q0_2 ─────────────────────
            6 -> {
                // Filled through the setters of a fresh instance rather than a constructor, in the
                // order a, then b.
                val f = q0_2()
                f.a = source.readString()
                f.b = source.readInt()
                f
            }

            // ── kind 7: v0_2 ──────────────────
            7 -> {
                // The instance is filled with raw sequential reads, so the order a, b, c, d, e, f,
                // g, h is the wire format.
                val f = v0_2()
                // e, f and g get starting values that the reads below replace, so after this
                // branch they hold only what was read from the parcel.
                f.e = null
                f.f = ArrayList()
                f.g = ArrayList()
                f.a = source.createStringArrayList()
                f.b = source.createStringArrayList()
                // The elements use the creator of the type built by kind 4, and h below uses
                // q0_2's creator, which kind 6 handles.
                f.c = source.createTypedArray(androidx.fragment.app.b_2.CREATOR)
                f.d = source.readInt()
                f.e = source.readString()
                f.f = source.createStringArrayList()
                f.g = source.createTypedArrayList(androidx.fragment.app.c_2.CREATOR)
                f.h = source.createTypedArrayList(q0_2.CREATOR)
                f
            }

            // ── kind 8: y0_2 ───────────────────
            8 -> y0_2(source)

            // ── kind 9: com.google.android.material.datepicker.b_2 ────
            9 -> {
                // Read order is start, end, current, openAt, each with a nullable readParcelable
                // and the class loader of its own class.
                val start = source.readParcelable<com.google.android.material.datepicker.q_2>(
                    com.google.android.material.datepicker.q_2::class.java.classLoader
                )
                val end = source.readParcelable<com.google.android.material.datepicker.q_2>(
                    com.google.android.material.datepicker.q_2::class.java.classLoader
                )
                val current = source.readParcelable<com.google.android.material.datepicker.q_2>(
                    com.google.android.material.datepicker.q_2::class.java.classLoader
                )
                val openAt = source.readParcelable<com.google.android.material.datepicker.d_2>(
                    com.google.android.material.datepicker.d_2::class.java.classLoader
                )
                // The constructor takes openAt third and current fourth, which is the reverse of
                // the order they were read in.
                com.google.android.material.datepicker.b_2(
                    start,
                    end,
                    openAt,
                    current
                )
            }

            // ── kind 10: com.google.android.material.datepicker.d_2 ───
            10 -> {
                // A single long fully defines this object, with nothing else read.
                val ts = source.readLong()
                com.google.android.material.datepicker.d_2(ts)
            }

            // ── kind 11: com.google.android.material.datepicker.q_2 ───
            11 -> {
                val year  = source.readInt()
                val month = source.readInt()
                // Built through the static factory b instead of a constructor, taking the year and
                // then the month as the parcel stored them.
                com.google.android.material.datepicker.q_2.b(year, month)
            }

            // ── kind 12: ResponseInfo ───────────────────────────────
            12 -> ResponseInfo(source)

            // ── kind 13: DownloadFileParam ──────────────────────────
            13 -> DownloadFileParam(source)

            // ── kind 14: ActivityResultData ──────────────
            14 -> {
                val resultCode = source.readInt()
                // An int flag comes before the Intent. Zero means no Intent follows, and any other
                // value means Intent.CREATOR reads one at once.
                val data: Intent? = if (source.readInt() != 0) Intent.CREATOR.createFromParcel(source) else null
                ActivityResultData(resultCode, data)
            }

            // ── kind 15: IntentSenderRequest ────────
            15 -> IntentSenderRequest(
                source.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
                source.readParcelable<Intent>(Intent::class.java.classLoader),
                source.readInt(),
                source.readInt()
            )

            // ── kind 16: PlaceCluster ───────────────────
            16 -> {
                val pos = hi.a_2.p(source)
                var items: ArrayList<SensorReading>? = null
                var clusterId = 0
                var clusterName: String? = null
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        // Each element is read with SensorReading.CREATOR, so the list shape
                        // matches kind 0 of this same creator.
                        1 -> items = hi.a_2.e(source, ch, SensorReading.CREATOR)
                        2 -> clusterId = hi.a_2.m(source, ch)
                        // Id 3 has no case and is skipped by hi.a_2.o along with any unknown id.
                        4 -> clusterName = hi.a_2.c(source, ch)
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                PlaceCluster(items, clusterId, clusterName)
            }

            // ── kind 17: GoogleMapOptions ───────────
            17 -> {
                var mode = 0
                // Each flag byte starts at -1 and keeps it when its field is absent.
                // ByteConverter.toBoolean then converts that byte, like every stored one, when the
                // options are filled in.
                var f0: Byte = -1; var f1: Byte = -1; var f2: Byte = -1; var f3: Byte = -1
                var f4: Byte = -1; var f5: Byte = -1; var f6: Byte = -1; var f7: Byte = -1
                var f8: Byte = -1; var f9: Byte = -1; var f10: Byte = -1
                var next: Byte = -1
                var next2 = 0
                var num: Float? = null
                var num2: Float? = null
                var bounds: LatLngBounds? = null
                var num3: Int? = null
                var camera: CameraPosition? = null
                var cameraId: String? = null
                // The end position is taken only after the locals are set up. The locals need no
                // parcel reads, so this ordering does not shift any offset.
                val pos = hi.a_2.p(source)
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        // Ids 1, 13 and 22 have no case here and are skipped like any unknown id.
                        2  -> f0  = hi.a_2.j(source, ch)
                        3  -> f1  = hi.a_2.j(source, ch)
                        4  -> mode = hi.a_2.m(source, ch)
                        5  -> camera = hi.a_2.b(
                            source, ch, CameraPosition.CREATOR
                        ) as CameraPosition?
                        6  -> f2   = hi.a_2.j(source, ch)
                        7  -> f3   = hi.a_2.j(source, ch)
                        8  -> f4   = hi.a_2.j(source, ch)
                        9  -> f5   = hi.a_2.j(source, ch)
                        10 -> f6   = hi.a_2.j(source, ch)
                        11 -> f7   = hi.a_2.j(source, ch)
                        12 -> f8   = hi.a_2.j(source, ch)
                        14 -> f9   = hi.a_2.j(source, ch)
                        15 -> f10  = hi.a_2.j(source, ch)
                        16 -> {
                            // Nullable number: a zero size means absent and leaves num null.
                            // Otherwise hi.a_2.r gets the size before the float is read.
                            val size = hi.a_2.n(source, ch)
                            if (size != 0) { hi.a_2.r(size, source); num = source.readFloat() } else { num = null }
                        }
                        17 -> {
                            val size = hi.a_2.n(source, ch)
                            if (size != 0) { hi.a_2.r(size, source); num2 = source.readFloat() } else { num2 = null }
                        }
                        18 -> bounds = hi.a_2.b(
                            source, ch, LatLngBounds.CREATOR
                        ) as LatLngBounds?
                        19 -> next = hi.a_2.j(source, ch)
                        20 -> {
                            val size = hi.a_2.n(source, ch)
                            // Same nullable pattern as ids 16 and 17, but for an int.
                            if (size != 0) { hi.a_2.r(size, source); num3 = source.readInt() } else { num3 = null }
                        }
                        21 -> cameraId = hi.a_2.c(source, ch)
                        23 -> next2 = hi.a_2.m(source, ch)
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                // Created with argument 0 and then filled field by field, instead of through a
                // constructor that takes the parsed values.
                val options = GoogleMapOptions(0)
                // c gets -1, and n, o, p, r and s get null, before the parsed values below replace
                // them. Every one of these six fields is assigned again, so the final object
                // reflects only the stream plus the local defaults.
                options.c = -1
                options.n = null
                options.o = null
                options.p = null
                options.r = null
                options.s = null
                // Each byte flag is converted with ByteConverter.toBoolean, so the -1 default of
                // an absent field gets the same conversion as a stored byte.
                options.a_4 = ByteConverter.toBoolean(f0)
                options.b = ByteConverter.toBoolean(f1)
                options.c = mode
                options.d = camera
                options.e = ByteConverter.toBoolean(f2)
                options.f = ByteConverter.toBoolean(f3)
                options.g = ByteConverter.toBoolean(f4)
                options.h = ByteConverter.toBoolean(f5)
                options.i = ByteConverter.toBoolean(f6)
                options.j = ByteConverter.toBoolean(f7)
                options.k = ByteConverter.toBoolean(f8)
                options.l = ByteConverter.toBoolean(f9)
                options.m = ByteConverter.toBoolean(f10)
                options.n = num
                options.o = num2
                options.p = bounds
                options.q = ByteConverter.toBoolean(next)
                options.r = num3
                options.s = cameraId
                // next2 comes from id 23 and stays 0 when that field is absent.
                options.t = next2
                options
            }

            // ── kind 18: ExtraBundle ─────────
            18 -> {
                val pos = hi.a_2.p(source)
                var extras: Bundle? = null
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    // Only field id 2 is kept. Every other id, including repeats of unknown ones,
                    // is handed to hi.a_2.o.
                    if ((ch and 0xFFFF) != 2) {
                        hi.a_2.o(source, ch)
                    } else {
                        // A repeated id 2 replaces the earlier Bundle, so the last one in the
                        // stream wins.
                        extras = hi.a_2.a(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                ExtraBundle(extras)
            }

            // ── kind 19: CameraPosition ───────────────
            19 -> {
                // The three floats start at 0.0f, so a missing field gives zero for that
                // constructor argument.
                var f5 = 0.0f
                var f6 = 0.0f
                var f7 = 0.0f
                var latLng: LatLng? = null
                val pos = hi.a_2.p(source)
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        2 -> latLng = hi.a_2.b(
                            source, ch, LatLng.CREATOR
                        ) as LatLng?
                        3 -> f6 = hi.a_2.k(source, ch)
                        4 -> f7 = hi.a_2.k(source, ch)
                        5 -> f5 = hi.a_2.k(source, ch)
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                // Arguments follow field id order 2, 3, 4, 5, even though the local names suggest
                // otherwise: f6 is id 3, f7 is id 4, and f5 is id 5.
                CameraPosition(latLng, f6, f7, f5)
            }

            // ── kind 20: LatLngBounds ───────────────────
            20 -> {
                var d0: LatLng? = null
                var d1: LatLng? = null
                val pos = hi.a_2.p(source)
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        // Both corners are nullable. A stream missing either id passes null for
                        // that one to LatLngBounds.
                        2 -> d0 = hi.a_2.b(
                            source, ch, LatLng.CREATOR
                        ) as LatLng?
                        3 -> d1 = hi.a_2.b(
                            source, ch, LatLng.CREATOR
                        ) as LatLng?
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                LatLngBounds(d0, d1)
            }

            // ── kind 21: LatLng ───────────────────────────────
            21 -> {
                var d2 = 0.0
                var d3 = 0.0
                val pos = hi.a_2.p(source)
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        // Both coordinates are fixed 8-byte doubles, and each is checked with
                        // hi.a_2.s before readDouble.
                        2 -> { hi.a_2.s(source, ch, 8); d2 = source.readDouble() }
                        3 -> { hi.a_2.s(source, ch, 8); d3 = source.readDouble() }
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                // An absent field yields 0.0, so an empty stream gives LatLng(0.0, 0.0).
                LatLng(d2, d3)
            }

            // ── kind 22: h4.a_2 ───────────────
            22 -> {
                var b0: IBinder? = null
                var b1: IBinder? = null
                var n2: LatLng? = null
                var n3: String? = null
                var n4: String? = null
                var n5: String? = null
                // Field defaults that are not zero: f8 starts at 1.0f (id 14) and f9 at 0.5f (id
                // 12). These values reach the object when those ids are missing.
                var f8  = 1.0f
                var f9  = 0.5f
                var f10 = 0.0f
                var f12 = 0.0f
                var f13 = 0.0f
                var f14 = 0.0f
                var f15 = 0.0f
                var f16 = 0.0f
                var b2  = false
                var b3  = false
                var b4  = false
                var n6  = 0
                var n7  = 0
                val pos = hi.a_2.p(source)
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        2  -> n2  = hi.a_2.b(source, ch, LatLng.CREATOR) as LatLng?
                        3  -> n3  = hi.a_2.c(source, ch)
                        4  -> n4  = hi.a_2.c(source, ch)
                        // Ids 5 and 18 carry IBinder values. They are only stored here and turned
                        // into wrappers after the loop ends.
                        5  -> b0  = hi.a_2.l(source, ch)
                        6  -> f10 = hi.a_2.k(source, ch)
                        7  -> f12 = hi.a_2.k(source, ch)
                        8  -> b2  = hi.a_2.i(source, ch)
                        9  -> b3  = hi.a_2.i(source, ch)
                        10 -> b4  = hi.a_2.i(source, ch)
                        11 -> f14 = hi.a_2.k(source, ch)
                        12 -> f9  = hi.a_2.k(source, ch)
                        13 -> f13 = hi.a_2.k(source, ch)
                        14 -> f8  = hi.a_2.k(source, ch)
                        15 -> f15 = hi.a_2.k(source, ch)
                        17 -> n6  = hi.a_2.m(source, ch)
                        18 -> b1  = hi.a_2.l(source, ch)
                        19 -> n7  = hi.a_2.m(source, ch)
                        20 -> n5  = hi.a_2.c(source, ch)
                        21 -> f16 = hi.a_2.k(source, ch)
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                val marker = h4.a_2()
                // The values set in this block for e, f and h to m, and for o, are all assigned
                // again from parsed locals further down. The result depends on the locals, not on
                // these constants.
                marker.e = 0.5f
                marker.f = 1.0f
                marker.h = true
                marker.i = false
                marker.j = 0.0f
                marker.k = 0.5f
                marker.l = 0.0f
                marker.m = 1.0f
                marker.o = 0
                marker.a = n2
                marker.b = n3
                marker.c = n4
                // A t_2 wrapper is made only when a binder was read for id 5. Otherwise d stays
                // null.
                marker.d = if (b0 == null) null else t_2(WrapperUtils.asInterface(b0))
                marker.e = f10
                marker.f = f12
                marker.g = b2
                marker.h = b3
                marker.i = b4
                marker.j = f14
                marker.k = f9
                marker.l = f13
                marker.m = f8
                marker.n = f15
                marker.q = n7
                marker.o = n6
                // WrapperUtils.asInterface gets b1 even when id 18 was absent. Its result is
                // checked for null before unwrapping, and the cast to View? accepts a null from
                // unwrap.
                val infoWrapper = WrapperUtils.asInterface(b1)
                marker.p = if (infoWrapper == null) null else WrapperUtils.unwrap(infoWrapper) as View?
                marker.r = n5
                // s comes from id 21 and stays 0.0f when that field is absent.
                marker.s = f16
                marker
            }

            // ── kind 23: GeofenceRequest ────────
            23 -> {
                // The PendingIntent is read with the class loader of GeofenceEntry, not of
                // PendingIntent.
                val intent = source.readParcelable<PendingIntent>(GeofenceEntry::class.java.classLoader)
                // The flag is true for any stored int other than 0.
                val mode = source.readInt() != 0
                GeofenceRequest(intent, mode)
            }

            // ── kind 24: GoogleSignInAccount ───────────
            24 -> {
                val pos = hi.a_2.p(source)
                var apiVersion = 0
                var latLng: String? = null
                var clusterId: String? = null
                var id: String? = null
                var clusterName: String? = null
                var clusterDetails: Uri? = null
                var pendingIntent: String? = null
                var src3: String? = null
                var targetApiId = 0L
                var scopes: ArrayList<Scope>? = null
                var deepLinkUri: String? = null
                var timestamp: String? = null
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        // Constructor arguments below follow field id order 1 through 12 one for
                        // one. The local names do not describe the fields, so a new field must be
                        // matched by id, not by name.
                        1  -> apiVersion = hi.a_2.m(source, ch)
                        2  -> latLng = hi.a_2.c(source, ch)
                        3  -> clusterId = hi.a_2.c(source, ch)
                        4  -> id = hi.a_2.c(source, ch)
                        5  -> clusterName = hi.a_2.c(source, ch)
                        6  -> clusterDetails = hi.a_2.b(source, ch, Uri.CREATOR) as Uri?
                        7  -> pendingIntent = hi.a_2.c(source, ch)
                        8  -> {
                            // Id 8 is a fixed 8-byte long, checked with hi.a_2.s before the raw
                            // read, like the long fields in kind 0.
                            hi.a_2.s(source, ch, 8)
                            targetApiId = source.readLong()
                        }
                        9  -> src3 = hi.a_2.c(source, ch)
                        // The scope list is read element by element through Scope.CREATOR.
                        10 -> scopes = hi.a_2.e(source, ch, Scope.CREATOR)
                        11 -> timestamp = hi.a_2.c(source, ch)
                        12 -> deepLinkUri = hi.a_2.c(source, ch)
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                GoogleSignInAccount(
                    apiVersion, latLng, clusterId, id, clusterName,
                    clusterDetails, pendingIntent, targetApiId,
                    src3, scopes, timestamp, deepLinkUri
                )
            }

            // ── kind 25: SyncState ──────────────────────────────
            25 -> {
                var intent: Intent? = null
                var syncStatus = 0
                var interval = 0
                val pos = hi.a_2.p(source)
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        1 -> syncStatus = hi.a_2.m(source, ch)
                        2 -> interval = hi.a_2.m(source, ch)
                        3 -> intent = hi.a_2.b(source, ch, Intent.CREATOR) as Intent?
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                // An absent id 3 leaves the Intent null, and absent ids 1 or 2 give 0.
                SyncState(syncStatus, interval, intent)
            }

            // ── kind 26: TagList ────────────────────────────────
            26 -> {
                val pos = hi.a_2.p(source)
                var list: ArrayList<String>? = null
                var category: String? = null
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        1 -> {
                            // Same sized-list pattern as kind 1: a zero size means null, and
                            // otherwise the position jumps to the start of the list plus size.
                            val size = hi.a_2.n(source, ch)
                            val dataPosition = source.dataPosition()
                            if (size != 0) {
                                list = source.createStringArrayList()
                                source.setDataPosition(dataPosition + size)
                            } else {
                                list = null
                            }
                        }
                        2 -> category = hi.a_2.c(source, ch)
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                // The category (id 2) goes first and the list (id 1) second, the reverse of field
                // id order.
                TagList(category, list)
            }

            // ── kind 27: ProfileHolder ──────────────────────────
            27 -> {
                var profileId = 0
                var source4: ConnectionParams? = null
                var info: ResolutionInfo? = null
                val pos = hi.a_2.p(source)
                while (source.dataPosition() < pos) {
                    val ch = source.readInt()
                    when (ch and 0xFFFF) {
                        1 -> profileId = hi.a_2.m(source, ch)
                        // Id 2 fills the second constructor argument and id 3 the third, even
                        // though id 3's local is declared before id 2's.
                        2 -> info = hi.a_2.b(source, ch, ResolutionInfo.CREATOR) as ResolutionInfo?
                        3 -> source4 = hi.a_2.b(source, ch, ConnectionParams.CREATOR) as ConnectionParams?
                        else -> hi.a_2.o(source, ch)
                    }
                }
                hi.a_2.f(source, pos)
                ProfileHolder(profileId, info, source4)
            }

            // ── kind 28: VersionInfo ────────────────────
            28 -> {
                // Three sequential ints: major, version, then a flag.
                val versionInfo = VersionInfo()
                versionInfo.major = source.readInt()
                versionInfo.version = source.readInt()
                // Only exactly 1 gives true. 0, 2 or -1 all give false.
                versionInfo.stable = source.readInt() == 1
                versionInfo
            }

            // ── else: SensorDataPoint ─────
            else -> {
                // Reached for every kind not listed, including values above 28 and negatives.
                val point = SensorDataPoint()
                point.id = source.readInt()
                point.type = source.readInt()
                point.valid = source.readInt() == 1
                // The count is stored separately from the array data, and outerValues is set only
                // when the count is above zero. For a count of 0 or less, no array is read and
                // outerValues keeps whatever SensorDataPoint starts with.
                val size = source.readInt()
                if (size > 0) {
                    val outerValues = IntArray(size)
                    point.outerValues = outerValues
                    // Parcel.readIntArray reads its own length from the stream and throws when
                    // that length differs from the array passed in. So the stream must carry the
                    // same count both here and before the elements.
                    source.readIntArray(outerValues)
                }
                point
            }
        }
    }

    /**
     * Gives an array whose runtime element type matches what createFromParcel returns for the same
     * kind. It is cast to Array<Any?> to fit the shared creator type, and unlisted kinds get
     * SensorDataPoint, just as the final branch above does.
     */
    override fun newArray(size: Int): Array<Any?> {
        return when (kind) {
            0  -> arrayOfNulls<SensorReading>(size) as Array<Any?>
            1  -> arrayOfNulls<RouteSegment>(size) as Array<Any?>
            2  -> arrayOfNulls<ClientInfo>(size) as Array<Any?>
            3  -> arrayOfNulls<MovementEvent>(size) as Array<Any?>
            4  -> arrayOfNulls<androidx.fragment.app.b_2>(size) as Array<Any?>
            5  -> arrayOfNulls<androidx.fragment.app.c_2>(size) as Array<Any?>
            6  -> arrayOfNulls<q0_2>(size) as Array<Any?>
            7  -> arrayOfNulls<v0_2>(size) as Array<Any?>
            8  -> arrayOfNulls<y0_2>(size) as Array<Any?>
            9  -> arrayOfNulls<com.google.android.material.datepicker.b_2>(size) as Array<Any?>
            10 -> arrayOfNulls<com.google.android.material.datepicker.d_2>(size) as Array<Any?>
            11 -> arrayOfNulls<com.google.android.material.datepicker.q_2>(size) as Array<Any?>
            12 -> arrayOfNulls<ResponseInfo>(size) as Array<Any?>
            13 -> arrayOfNulls<DownloadFileParam>(size) as Array<Any?>
            14 -> arrayOfNulls<ActivityResultData>(size) as Array<Any?>
            15 -> arrayOfNulls<IntentSenderRequest>(size) as Array<Any?>
            16 -> arrayOfNulls<PlaceCluster>(size) as Array<Any?>
            17 -> arrayOfNulls<GoogleMapOptions>(size) as Array<Any?>
            18 -> arrayOfNulls<ExtraBundle>(size) as Array<Any?>
            19 -> arrayOfNulls<CameraPosition>(size) as Array<Any?>
            20 -> arrayOfNulls<LatLngBounds>(size) as Array<Any?>
            21 -> arrayOfNulls<LatLng>(size) as Array<Any?>
            // This array type matches the h4.a_2 object that kind 22 builds.
            22 -> arrayOfNulls<h4.a_2>(size) as Array<Any?>
            23 -> arrayOfNulls<GeofenceRequest>(size) as Array<Any?>
            24 -> arrayOfNulls<GoogleSignInAccount>(size) as Array<Any?>
            25 -> arrayOfNulls<SyncState>(size) as Array<Any?>
            26 -> arrayOfNulls<TagList>(size) as Array<Any?>
            27 -> arrayOfNulls<ProfileHolder>(size) as Array<Any?>
            // Kind 28 is the last explicit kind. Everything else goes to the default below,
            // keeping both methods in step.
            28 -> arrayOfNulls<VersionInfo>(size) as Array<Any?>
            else -> arrayOfNulls<SensorDataPoint>(size) as Array<Any?>
        }
    }
}
