package app.adapter

/**
 * Markers the map shows as one cluster, removed together by [id].
 */
data class Cluster(val id: String, val markers: List<MarkerEntity>)
