/*
 * Groups unrelated static helpers: widening an int or long array to long[], checking a component
 * graph for duplicate providers and dependency cycles, building a SessionHandshake from an
 * SSLSession, creating a StorageDelegate on the background dispatcher, and testing a byte-array
 * prefix. The methods share no state and can be called in any order. sortComponents runs in
 * phases: it indexes providers by key, links dependency edges both ways, then peels off nodes with
 * no dependents until none remain, and throws if any are left.
 */
package net.melroro;

import androidx.lifecycle.l0_2;

import app.room.util.ContextAndFontUtils;

import common.VideoFormat;

import concurrency.DispatcherHolder;
import concurrency.JobElement;
import concurrency.Scopes;

import dispatch.BackgroundDispatcher;

import graph.ComponentDependency;
import graph.ComponentGraphException;
import graph.ComponentKey;
import graph.ComponentNode;
import graph.ComponentSpec;
import graph.IdleEvent;

import handlers.FailureHandler;

import java.io.IOException;
import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import lists.ImmutableLists;

import protocol.ProtocolVersions;

import storage.DefaultMigrations;
import storage.StorageDelegate;

import tls.CipherSuiteInfo;
import tls.ProtocolVersion;
import tls.SessionHandshake;

public abstract class ConnectionUtil {

    /**
     * An int[] is widened element by element into a new array, a long[] comes back as the same
     * instance, and null or any other type yields null.
     */
    public static long[] longToLongArrayList(Serializable serializable) {
        if (serializable instanceof int[]) {
            int[] iArr = (int[]) serializable;
            long[] jArr = new long[iArr.length];
            for (int i = 0; i < iArr.length; i++) {
                jArr[i] = iArr[i];
            }
            return jArr;
        } else if (serializable instanceof long[]) {
            return (long[]) serializable;
        } else {
            return null;
        }
    }

    /**
     * Links the components by their dependencies and throws if a dependency cycle is found.
     */
    public static void sortComponents(ArrayList list) {
        // Phase one maps each provided type, keyed together with whether the component's type is
        // non-zero, to the set of nodes that provide it.
        HashMap components = new HashMap(list.size());
        int size2 = list.size();
        int size3 = 0;
        int m = 0;
        while (size3 < size2) {
            ComponentSpec component = (ComponentSpec) list.get(size3);
            ComponentNode componentNode = new ComponentNode(component);
            Iterator it2 = component.providedTypes.iterator();
            while (it2.hasNext()) {
                IdleEvent dependency = (IdleEvent) it2.next();
                ComponentKey dependencyKey = new ComponentKey(dependency, !(component.type == 0));
                if (!components.containsKey(dependencyKey)) {
                    components.put(dependencyKey, new HashSet());
                }
                Set<ComponentNode> components2 = (Set) components.get(dependencyKey);
                // Only type-0 components are limited to one provider per key: the second one to
                // register the same type throws, while non-zero types may share a key.
                if (!components2.isEmpty()) {
                    if (component.type == 0) {
                        throw new IllegalArgumentException("Multiple components provide " + dependency + ".");
                    }
                }
                components2.add(componentNode);
            }
            size3++;
        }
        for (Set<ComponentNode> nodes : (Collection<Set<ComponentNode>>) components.values()) {
            for (ComponentNode componentNode2 : nodes) {
                Iterator it3 = componentNode2.component.dependencies.iterator();
                while (it3.hasNext()) {
                    ComponentDependency dependency2 = (ComponentDependency) it3.next();
                    // Only dependencies with injection 0 become edges; a target that no component
                    // provides gives a null set and is skipped rather than failing.
                    if (dependency2.injection == 0) {
                        Set<ComponentNode> hashSet5 = (Set) components.get(new ComponentKey(dependency2.target, dependency2.kind == 2));
                        if (hashSet5 != null) {
                            for (ComponentNode componentNode3 : hashSet5) {
                                componentNode2.dependencies.add(componentNode3);
                                componentNode3.dependents.add(componentNode2);
                            }
                        }
                    }
                }
            }
        }
        // A node that provides several types sits in several sets, so the sets are merged into one
        // HashSet before peeling.
        HashSet<ComponentNode> hashSet6 = new HashSet();
        for (Set set : (Collection<Set>) components.values()) {
            hashSet6.addAll(set);
        }
        HashSet<ComponentNode> hashSet7 = new HashSet();
        for (ComponentNode componentNode4 : hashSet6) {
            if (componentNode4.dependents.isEmpty()) {
                hashSet7.add(componentNode4);
            }
        }
        // Kahn-style peeling: each removed node is counted in m and detached from its
        // dependencies, and a dependency left with no dependents becomes removable. This empties
        // the dependents sets as a side effect.
        while (!hashSet7.isEmpty()) {
            ComponentNode componentNode5 = (ComponentNode) hashSet7.iterator().next();
            hashSet7.remove(componentNode5);
            m++;
            for (ComponentNode componentNode6 : (HashSet<ComponentNode>) componentNode5.dependencies) {
                componentNode6.dependents.remove(componentNode5);
                if (componentNode6.dependents.isEmpty()) {
                    hashSet7.add(componentNode6);
                }
            }
        }
        if (m == list.size()) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        for (ComponentNode componentNode7 : hashSet6) {
            // Nodes still holding both dependents and dependencies lie on or between cycles.
            // Example: A depends on B and B on A, so neither starts with empty dependents, m stays
            // 0 against a size of 2, and both are reported.
            if (!componentNode7.dependents.isEmpty() && !componentNode7.dependencies.isEmpty()) {
                arrayList.add(componentNode7.component);
            }
        }
        throw new ComponentGraphException("Dependency cycle detected: " + Arrays.toString(arrayList.toArray()), 9);
    }

    public static SessionHandshake handshakeFromSession(SSLSession sSLSession) throws IOException {

        List peerCertificates;
        Object obj;
        List url;

        // Null values are state errors, while the NULL cipher suite and protocol "NONE" mean there
        // is no usable handshake and are thrown as IOException.
        String cipherSuite = sSLSession.getCipherSuite();
        if (cipherSuite == null) {
            throw new IllegalStateException("cipherSuite == null");
        } else if (cipherSuite.equals("TLS_NULL_WITH_NULL_NULL") || cipherSuite.equals("SSL_NULL_WITH_NULL_NULL")) {
            throw new IOException("cipherSuite == ".concat(cipherSuite));
        } else {
            CipherSuiteInfo cipherSuite2 = CipherSuiteInfo.REGISTRY.forName(cipherSuite);
            String protocol = sSLSession.getProtocol();
            if (protocol == null) {
                throw new IllegalStateException("tlsVersion == null");
            } else if (!(!"NONE".equals(protocol))) {
                throw new IOException("tlsVersion == NONE");
            } else {
                ProtocolVersion tlsVersion = ProtocolVersions.fromName(protocol);
                try {
                    // An unverified peer is treated as presenting no certificates, which gives an
                    // empty peer list instead of an exception.
                    obj = sSLSession.getPeerCertificates();
                } catch (SSLPeerUnverifiedException e) {
                    obj = null;
                }
                Certificate[] certificateArr = (Certificate[]) obj;
                if (certificateArr != null) {
                    // Arrays.copyOf detaches the list from the session's array.
                    url = ImmutableLists.of(Arrays.copyOf(certificateArr, certificateArr.length));
                } else {
                    url = null;
                }
                if (url == null) {
                    peerCertificates = VideoFormat.EMPTY_LIST;
                } else {
                    peerCertificates = url;
                }
                // Local certificates follow the same rule: they are copied if present and become
                // an empty list if null.
                Certificate[] localCertificates = sSLSession.getLocalCertificates();
                return new SessionHandshake(tlsVersion, cipherSuite2,
                        localCertificates != null
                        ? ImmutableLists.of(Arrays.copyOf(localCertificates, localCertificates.length))
                        : VideoFormat.EMPTY_LIST,
                        new l0_2(4, peerCertificates));
            }
        }
    }

    /**
     * Each call creates a new JobElement, so delegates do not share it; the scope runs on
     * DispatcherHolder.BACKGROUND.
     */
    public static StorageDelegate createDelegate(String str, FailureHandler handler) {
        BackgroundDispatcher dispatcher = DispatcherHolder.BACKGROUND;
        return new StorageDelegate(str, handler, DefaultMigrations.INSTANCE, Scopes.create(ContextAndFontUtils.plus(dispatcher, new JobElement())));
    }

    public static boolean startsWith(byte[] bArr, byte[] bArr2) {
        // A null prefix, or one longer than bArr, returns false, and an empty prefix returns true.
        // Example: {1,2,3} with {1,2} matches both positions and returns true, while {1} with
        // {1,2} fails the length check. A null bArr throws once bArr2 is non-null.
        if (bArr2 != null && bArr.length >= bArr2.length) {
            int length = bArr2.length;
            for (int i = 0; i < length; i++) {
                if (bArr[i] != bArr2[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
