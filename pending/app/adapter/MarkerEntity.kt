package app.adapter

data class MarkerEntity(
    val id: String, val coordinates: MapLocation, val imageSrc: ServiceAdapter, val alignment: MarkerAlignment
)
