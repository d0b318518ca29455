// Stand-in for the data sources and layers of the RuStore/VK WebView map SDK (not served by any
// registry): only the members the map code uses.
package mapdata

abstract class MapDataSource(val id: String)

class GeoJsonSource(id: String, val properties: Map<String, Any>) : MapDataSource(id)

class CircleSource(id: String) : MapDataSource(id)

class PolylineSource(id: String) : MapDataSource(id)

enum class LayerType { FILL, LINE }

open class LayerProperties

abstract class Layer(val id: String, val sourceId: String, val properties: Map<String, Any>)

class FillLayer(id: String, sourceId: String, properties: Map<String, Any>) : Layer(id, sourceId, properties)

class LineLayer(id: String, sourceId: String, properties: Map<String, Any>) : Layer(id, sourceId, properties)
