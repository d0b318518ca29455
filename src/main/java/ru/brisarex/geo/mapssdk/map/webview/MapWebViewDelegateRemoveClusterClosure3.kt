/*
 * Cluster predicate that matches a cluster only when its id equals the stored id, using string
 * equality.
 */
package ru.brisarex.geo.mapssdk.map.webview

import app.adapter.Cluster

internal class MapWebViewDelegateRemoveClusterClosure3(private val id: String) : (Cluster) -> Boolean {
    override fun invoke(cluster: Cluster): Boolean {
        return cluster.id == id
    }

}
