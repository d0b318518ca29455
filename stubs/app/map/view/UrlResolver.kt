// Stand-in for the RuStore/VK WebView map SDK's page addresses (not served by any registry). The
// map page and its start script are remote parts that are not in the app: the page is a blank
// one, and the script hands the configuration to a createMap function of that page.
package app.map.view

class UrlResolver {
    fun resolveMapUrl(): String = "about:blank"

    fun resolveMapScript(config: MapViewConfig): String {
        val options = config.startOptions
        return "createMap('${config.apiKey}', [${options.center.longitude}, ${options.center.latitude}], " +
            "${options.zoomLevel}, '${options.style.id}');"
    }
}
