package com.nokia.maps.impl.map;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.core.Log;
import com.nokia.maps.core.MapMath;
import com.nokia.maps.impl.MapTileListener;
import com.nokia.maps.impl.map.data.MapData;
import com.nokia.maps.impl.map.data.Region;
import com.nokia.maps.impl.map.data.TileMapData;
import com.nokia.maps.impl.utils.GlobalConfig;
import com.nokia.maps.map.MapComponent;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.MapDisplayState;
import com.nokia.maps.map.MapListener;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.MapProvider;
import com.nokia.maps.map.MapSchemeListener;
import com.nokia.maps.map.Point;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The implementation of a raster tile map display.
 *
 */
public final class TileMapDisplay extends MapDisplay implements MapTileListener, ObjectListener, CopyrightListener {

    /**
     * Zoom bounds given to TileMapData at construction; getMinZoomLevel reads the minimum back
     * from mapData.
     */
    private static final int OFFLINE_MIN_ZOOM = 0;
    private static final int OFFLINE_MAX_ZOOM = 20;

    /**
     * Set by onCopyrightError and by notifyListener (only when a listener is registered). While
     * true, startDownloading does nothing and getAvailableBaseMaps reports an error, until
     * reconnect clears it.
     */
    private boolean fatalError;
    
    /**
     * When true, drag moves the view and recalculates tiles without starting downloads.
     */
    private boolean offlineSource;

    /**
     * Scheme index stored while the base providers are still unknown; updateSchemas applies it
     * once the scheme names have been loaded.
     */
    private int initialMapScheme;

    private MapListener listener;

    /**
     * At most one pending scheme request. getAvailableBaseMaps throws while this is set, and
     * completion, error and cancel each clear it.
     */
    private MapSchemeListener schemeListener;

     /**
      * Geographic center of the view, reapplied to mapData after zoom and resize; it starts at 0,0
      * with a NaN altitude.
      */
     private GeoCoordinate center;

    /**
     * Image painted under the tiles. Only the single-step zoom effect sets it, and every move,
     * zoom or layer change clears it so an outdated preview is not shown.
     */
    private Image background;

    private final TileFetcher tileFetcher;
    
   /**
    * Ordered provider stack. A display tile's levelRendered is an index into this vector, so
    * reordering it invalidates partly composited tiles.
    */
   private final Vector mapLayers;

    private final TileMapData mapData;

    private Watermark watermark;

    private Copyright copyright;

    private String copyrightText;

    private final MapContainerImpl container;

    /**
     * Guards the view state, the layer order and the object container, which are used by both the
     * UI thread and the download threads.
     */
    private final Object syncObject = new Object();

    private  MapObjectProvider objectProvider;

    private final DisplayedTiles tiles;

     private final MapComponents components;

    /**
     * Static, so it is shared by all instances; each new display terminates the previous updater
     * before creating its own.
     */
    private static MapUpdater mapUpdater;

    
    private  MapProvider[] mapOverlayProviders;
    
   private BaseProvidersHandler baseProviders;
   
    /**
     * Creates a tile map-display instance.
     *
     * @param resolution The resolution of the map tiles
     * @param width The width in pixels
     * @param height The height in pixels
     */
    public TileMapDisplay(final int resolution, final int width, final int height) {

        mapLayers = new Vector();
        watermark = new Watermark();
        
        // Tile size is derived from the view size and the requested resolution, and every later
        // tile computation uses it.
        int tileSize = GlobalConfig.calculateTilesize(width, height, resolution);
        
        mapData = new TileMapData(OFFLINE_MIN_ZOOM, OFFLINE_MAX_ZOOM, tileSize);
        mapData.resize(width, height);
        center = new GeoCoordinate(0, 0, Float.NaN);
        mapOverlayProviders = new MapProvider[0];      
        baseProviders = new BaseProvidersHandler();
        
        // The updater is static, so an updater left by an earlier display is stopped here rather
        // than left running beside the new one.
        if (null != mapUpdater) {
            mapUpdater.terminate();
        }
       
        
        mapUpdater = new MapUpdater(this);

        container = new MapContainerImpl(this);              
        
        copyright = Copyright.getInstance();

        components = new MapComponents();
        tiles = new DisplayedTiles();
        initialMapScheme = 0;
        
        //Use object provider as both base layer 0 and overlay layer 1
        objectProvider = new MapObjectProvider(container, MapData.getTileSize(), MapData.getMaxZoom());
        mapLayers.addElement(objectProvider);
        mapLayers.addElement(objectProvider);
        
        // The number of tiles needed to cover the view sizes the fetcher's capacity.
        final int nrOfTiles = GlobalConfig.maximumTilesRequred(width, height, MapData.getTileSize());

        tileFetcher =  new TileFetcher(this, nrOfTiles, GlobalConfig.getNumberOfDownloadThreads());
        fatalError = false;
        
        // The updater is started last because it calls back into this display, whose fields must
        // all be set first.
        mapUpdater.start();
        
    }
  

    /**
     * Failed downloads shall be restarted.
     */
    public void forceUpdate() {
        // abort empties the displayed tiles and pending requests so that updateMap(true) rebuilds
        // every tile; reconnect only acts if fatalError is set.
        abort();
        reconnect();
        updateMap(true);
    }

    /**
     * Aborts downloads and clear view.
     */
    public void abort()
    {
       tiles.removeAllElements();
       clearAllRequests();
    }   

    @Override
    public double getMinZoomLevel() {
        return mapData.getMinZoom();
    }

    @Override
    public double getMaxZoomLevel() {
        return MapData.getMaxZoom();
    }

    @Override
    public void setMapListener(final MapListener listener) {
        this.listener = listener;
    }

    @Override
    public void renderMap(final Graphics graphics) {
        // The paint order is background, then tiles, then black borders; the caller's colour is
        // restored afterwards because paintNonTileObjects changes it.
        final int color = graphics.getColor();

        paintBackground(graphics);
        paintMapTiles(graphics);
        paintNonTileObjects(graphics);
        graphics.setColor(color);
    }

    public void renderWatermark(final Graphics graphics) {
        watermark.paint(graphics, mapData.getHeight(), copyrightText);
    }

    private void paintBackground(final Graphics graphics) {
        final Image currentBackground = background;

        if (null != currentBackground) {
            graphics.drawImage(currentBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    private void paintMapTiles(final Graphics graphics) {

        
        // Painting works on a copy because the download threads change the tile set at the same
        // time.
        MapDisplayTile[] tilesCopy = tiles.copy();

        for (int i = 0; i < tilesCopy.length; i++) {

            MapDisplayTile displayTile = tilesCopy[i];
            if (null != displayTile) {

                Image displayImage = displayTile.getDisplayImage();

                // The placeholder tile is used only when there is no zoom-preview background, so
                // the preview stays visible under tiles that have not loaded.
                if (null == displayImage && null == background) {
                    displayImage = ImageHelpers.getInstance().getBgTileImage(getResolution());
                }

                if (null != displayImage) {
                    graphics.drawImage(displayImage, displayTile.getX(), displayTile.getY(), Graphics.LEFT | Graphics.TOP);
                }
                
            }

        }

    }

    /**
     * Paints black strips over the parts of the view outside the map's display region. For
     * example, with width 240 and a region from tlX 40 to brX 200, it fills 0–40 and 200–240.
     */
    private void paintNonTileObjects(final Graphics graphics) {
        graphics.setColor(0x00000000);

        final Region display = mapData.getDisplayRegion();
        final int X_SIZE = mapData.getWidth();
        final int Y_SIZE = mapData.getHeight();

        if (display.getTlY() > 0) {
            graphics.fillRect(0, 0, X_SIZE, display.getTlY());
        }

        if (display.getBrY() < Y_SIZE) {
            graphics.fillRect(0, display.getBrY(), X_SIZE, Y_SIZE - display.getBrY());
        }

        if (display.getTlX() > 0) {
            graphics.fillRect(0, 0, display.getTlX(), Y_SIZE);
        }

        if (display.getBrX() < X_SIZE) {
            graphics.fillRect(display.getBrX(), 0, X_SIZE - display.getBrX(), Y_SIZE);
        }
    }

    /**
     * The preview background no longer lines up once the map moves, so it is dropped. Dragging
     * from (10,10) to (30,5) moves the map by (20,-5).
     */
    private void shiftMap(final Point from, final Point to) {
        background = null;

        final int x = to.getX() - from.getX();
        final int y = to.getY() - from.getY();

        if (0 != x || 0 != y) {

            mapData.moveMap(x, y);

        }

        Log.log(8, "Shifting by", x, y);
    }

    @Override
    public void drag(final Point from, final Point to) {
        // Unlike pan, drag leaves center unchanged, and it starts downloads only for online
        // sources.
        synchronized (syncObject) {
            shiftMap(from, to);
            updateMap(false, !offlineSource);
        }
    }

    @Override
    public void pan(final Point from, final Point to) {
        // After the shift, center is read back from the middle pixel of the view so that later
        // zooms keep the new position.
        synchronized (syncObject) {
            shiftMap(from, to);

            final int x = mapData.getWidth() / 2;
            final int y = mapData.getHeight() / 2;
            center = mapData.getGeoCoordinate(x, y);

            updateMap(false);
        }
    }

    /**
     * Snapshots the current background and tiles and scales the snapshot to preview the next zoom
     * level until real tiles arrive; steps other than ±1 leave the background empty.
     */
    private void doSingleStepZoomEffect(int diff) {

        if (1 == diff) {

            Image img = Image.createImage(mapData.getWidth(), mapData.getHeight());

            Graphics g = img.getGraphics();
            paintBackground(g);
            paintMapTiles(g);

            background = ImageHelpers.getInstance().renderZoomInMap(img);

        } else if (-1 == diff) {

            Image img = Image.createImage(mapData.getWidth(), mapData.getHeight());

            Graphics g = img.getGraphics();
            paintBackground(g);
            paintMapTiles(g);

            background = ImageHelpers.getInstance().renderZoomOutMap(img, MapData.getTileSize());

        }
    }

    @Override
    public void setZoomLevel(final double level, final int x, final int y) throws IllegalArgumentException {
        // The level is rounded to an integer and range-checked before the lock is taken, so an
        // invalid value changes nothing.
        final int zoom = MapMath.round(level);

        if (zoom < mapData.getMinZoom() || zoom > MapData.getMaxZoom()) {
            throw new IllegalArgumentException("Zoom is out of range");
        }

        synchronized (syncObject) {

            // diff must be computed before zoomMap changes the zoom; the requests for the old
            // level are then cancelled.
            final int diff = zoom - mapData.getZoom();

            clearAllRequests();
            background = null;

            // A point of (0,0) means zoom about the current center, with the preview only when
            // enough memory is free. Any other point first moves center to that pixel's geographic
            // coordinate.
            if (0 == x && 0 == y) {

                if (1 == Math.abs(diff) && ImageHelpers.getInstance().getMemoryRequiredForZoom(mapData.getWidth(), mapData.getHeight()) < GlobalConfig.getFreeMemory()) {
                    doSingleStepZoomEffect(diff);
                }

            } else {
                center = mapData.getGeoCoordinate(x, y);
            }

            zoomMap(zoom);
            updateMap(true);
        }
    }

    @Override
    public void zoomTo(final GeoBoundingBox boundingBox, boolean doubleZoom) {
        synchronized (syncObject) {
            // setBoundingBox reports whether the zoom changed, and updateMap only clears and
            // reloads all tiles in that case.
            final boolean doMapTileUpdate = setBoundingBox(boundingBox, doubleZoom);
            background = null;
            updateMap(doMapTileUpdate);
        }
    }

    @Override
    public Point geoToPixel(final GeoCoordinate geoCoord) {
        synchronized (syncObject) {
            return mapData.getViewPixel(geoCoord);
        }
    }

    @Override
    public int getZoomLevel() {
        return mapData.getZoom();
    }

    @Override
    public GeoCoordinate pixelToGeo(final Point point) {
        synchronized (syncObject) {
            return mapData.getGeoCoordinate(point.getX(), point.getY());
        }
    }

    @Override
    public void setCenter(final GeoCoordinate coord) {
        synchronized (syncObject) {
            setMapDisplayCenter(coord);
            background = null;
        }

        // updateMap runs outside the lock after center and mapData have been updated.
        updateMap(false);
    }

    @Override
    public void addMapObject(final MapObject object) throws IllegalArgumentException {
        synchronized (syncObject) {
            container.addMapObject(object);
        }
    }

    @Override
    public MapObject[] getAllMapObjects() {
        MapObject[] copy;

        synchronized (syncObject) {
            copy = container.getAllMapObjects();
        }
        return copy;
    }

    public void removeAllMapObjects() {
        synchronized (syncObject) {
            container.removeAllMapObjects();
        }
    }
    
    
    public void removeAllMapObjects(boolean bl) {
        synchronized (syncObject) {
            container.removeAllMapObjects(bl);
        }
    }

    @Override
    public void removeMapObject(final MapObject object) {
        synchronized (syncObject) {
            container.removeMapObject(object);
        }
    }

    @Override
    public MapDisplayState getState() {
        synchronized (syncObject) {
            return new MapDisplayState(center, getZoomLevel());
        }
    }

    @Override
    public void setState(final MapDisplayState state) {
        
        // The old zoom is read before the lock and is compared to decide whether all tiles must be
        // reloaded. The cast truncates, so 3.7 gives 3, unlike the rounding in setZoomLevel.
        final int zoom = getZoomLevel();
        boolean doMapTileUpdate;
        int newZoom;

        synchronized (syncObject) {
            center = state.getCenter();
            newZoom = (int) state.getZoomLevel();
            zoomMap(newZoom);           
            background = null;
            doMapTileUpdate = newZoom != zoom;
        }

        updateMap(doMapTileUpdate);
        
    }    

    @Override
    public void addMapOverlay(final MapProvider overlayProvider) {
        synchronized (syncObject) {
            if (null == overlayProvider || !(overlayProvider instanceof MapProvider)) {
                throw new IllegalArgumentException("Provider must implement the MapProvider interface");
            }

            // A provider can appear only once in the stack.
            if (mapLayers.contains(overlayProvider)) {
                throw new IllegalArgumentException("Cannot add same provider twice");
            }

            //Remove then add last to make sure object provider is latest
            if (objectProvider != null) {
                mapLayers.removeElement(objectProvider);
            }

            // Inserting a layer shifts the layer indices, so tiles composited so far are discarded
            // and their requests cancelled.
            abort();
            
            mapLayers.addElement(overlayProvider);

            // Adding the object provider again after the new overlay keeps the object layer last.
            if (objectProvider != null) {
                mapLayers.addElement(objectProvider);
            }
            
            background = null;
            updateMap(false);

        }
    }    

   
    @Override
    public MapProvider[] getAllMapOverlays() {
        synchronized (syncObject) {
            // Counts the layers excluding the base at index 0 and the object provider at the end.
            // For [base, A, B, objects] the count is 4-1-1=2, and the loop over i=1..2 returns A
            // and B.
            int nrOfOverlays = mapLayers.size() - 1;
            
            if (null != objectProvider) {
                nrOfOverlays--;
            }
            
            if (nrOfOverlays <= 0) {
                return new MapProvider[0];
            }
            
            MapProvider[] result = new MapProvider[nrOfOverlays];
            //The first provider in mapLayers is the base map
            for (int i = 1; i < mapLayers.size() - 1; i++) {
                result[i - 1] = (MapProvider) mapLayers.elementAt(i);
            }
            return result;
        }
    }

    @Override
    public void getAvailableBaseMaps(final MapSchemeListener schemeListener) {
               
        boolean copyrightsAvailable = false;
        boolean newFatalError;

        synchronized (syncObject) {
            if (null != this.schemeListener) {
                throw new RuntimeException("MapSchemeListener registered. Cannot have multiple requests.");
            }                        
            
            newFatalError = fatalError;
            
            if (!fatalError) {
                
                copyrightsAvailable = copyright.areAvailable();
                
                if (!copyrightsAvailable) {
                    this.schemeListener = schemeListener;
                }
            }
        }

        if (newFatalError) {
            schemeListener.onMapSchemesError(new RuntimeException("Previous download attempt failed, and reconnect not allowed"));
            
        } else if (copyrightsAvailable) {
            updateSchemas();
            schemeListener.onMapSchemesAvailable(baseProviders.getAllProviders());
            
        } else {
            copyright.doInit(this);
        }
    }

    /**
     * Stops the usual callback from base scheme request.
     *
     */
    @Override
    public void cancelGetAvailableBaseMaps() {
        synchronized (syncObject) {
            schemeListener = null;
        }
    }

    private void updateSchemas() {

        // Loads the scheme names once; after providers exist, later calls do nothing. It then
        // applies the scheme index that setBaseMapType stored earlier.
        if (!baseProviders.haveProviders()) {

            baseProviders.doSchemaUpdate(copyright.getAllSchemeNames());
            
            setBaseMapType(initialMapScheme);

        }
    }
    
    /**
     * Sets the base map by scheme index. While the base providers are not yet
     * known, the index is stored and applied once the schemes have been updated.
     * 
     * @param initialMapScheme
     */
    @Override
    public void setBaseMapType(final int initialMapScheme) {

        if (!baseProviders.haveProviders()) {            
            this.initialMapScheme = initialMapScheme;
        }  else {
            // Once providers exist, the index is turned into a provider and handled by the
            // provider overload.
            setBaseMapType(baseProviders.getTypeFromEnum(initialMapScheme));
        }
        
    }  
    
    @Override
    public void setBaseMapType(final MapProvider provider) {
        
        if (null == provider || !(provider instanceof MapProvider)) {
            throw new IllegalArgumentException("Cannot set null base Provider.");
        }
        
        boolean didChange = false;
        
        final MapProvider[] providers = baseProviders.getAllProviders();
        
        for (int i = 0; i < providers.length; i++) {
            
            // Providers are matched by name, not by identity, and the provided instance is the one
            // installed.
            if (providers[i].getName().equals(provider.getName())) {
                
                didChange = true;
                
                break;
            }
        }
        
        if (!didChange) {
            throw new IllegalArgumentException("Provider not in base providers");
        }
        
        copyright.setScheme(provider.getName());
        
        // The base layer at index 0 is replaced, and every tile image depends on it, so
        // updateMap(true) reloads all tiles.
        mapLayers.removeElementAt(0);
        mapLayers.insertElementAt(provider, 0);
        background = null;
        updateMap(true);

    }
    
    @Override
    public MapProvider[] getAvailableMapOverlays() {
        return mapOverlayProviders;
    }

    @Override
    public MapProvider getBaseMap() {
        
        return (MapProvider) mapLayers.elementAt(0);
    }    
    

    @Override
    public void removeMapOverlay(final MapProvider overlayProvider) {
        
        
        // Returns false when the provider is not in the stack, which leads to the exception below.
        boolean didRemove = mapLayers.removeElement(overlayProvider);
        
        if (didRemove) {
            
            abort();

            synchronized (syncObject) {
                background = null;
                
                // Moves the object provider back to the end of the stack after removal so that it
                // stays the top layer.
                if (objectProvider != null) {                    
                    mapLayers.removeElement(objectProvider);
                    mapLayers.addElement(objectProvider);
                }
            }

            updateMap(false);
            
        } else {
            
            throw new IllegalArgumentException("Cannot remove non present overlay");
        }
    }    

    @Override
    public void addMapComponent(final MapComponent component) {
        // Components are inserted at the front, so the newest one comes first in copies and
        // lookups.
        components.insertElementAt(component, 0);
        component.attach(this);
    }

    @Override
    public void removeMapComponent(final MapComponent component) {
        components.removeElement(component);
        component.detach(this);
    }

    @Override
    public MapComponent[] getAllMapComponents() {
        return components.copy();
    }

    @Override
    public MapComponent getMapComponent(String id) {
        
        MapComponent comp;
        
        // Returns the first component whose id equals the argument, or null if none matches.
        MapComponent[] all = getAllMapComponents();
        
        for (int i = 0; i < all.length; i++) {
            
            comp = all[i];
            
            if (comp.getId().equals(id)) {
                
                return all[i];
            }
        }
    
        return null;
    }
    
    
    
    @Override
    public MapObject getObjectAt(final Point point) {
        MapObject object = null;
        final MapObject[] objects = getObjectsAt(point);

        // Returns the first hit from getObjectsAt, or null when no object is at the point.
        if (0 < objects.length) {
            object = objects[0];
        }

        return object;
    }

    @Override
    public MapObject[] getObjectsAt(final Point point) {
        return getObjectsWithin(point, point);

    }

    @Override
    public MapObject[] getObjectsWithin(final Point topLeft, final Point bottomRight) {

        final Vector objects = new Vector<MapObject>();

        synchronized (syncObject) {

            final int zoom = mapData.getZoom();

            // Screen pixels are converted to world coordinates at the current zoom, and the map
            // size is given to Region for the query.
            Region area = new Region(mapData.getWorldCoord(topLeft), mapData.getWorldCoord(bottomRight), mapData.getMapSize());
            container.getObjectsWithin(area, objects, zoom);

        }

        final MapObject[] copy = new MapObject[objects.size()];
        objects.copyInto(copy);

        return copy;
    }

    /**
     *
     * @param cacheLocation
     * @param maxFileSize
     * @param maxNumberOfFiles
     * @throws java.io.IOException
     */
    @Override
    public void setCache(final String cacheLocation, final int maxFileSize, final int maxNumberOfFiles) throws IOException {
        // Cache handling is delegated to the fetcher; this method opens an existing cache or
        // creates one.
        tileFetcher.openExistingOrCreateNew(cacheLocation, maxFileSize, maxNumberOfFiles);
    }

    @Override
    public void clearCache() {
        tileFetcher.eraseAndClear();
    }

    @Override
    public int getNumberOfCachedObjects() {
        return tileFetcher.getCurrentNumberOfObjects();
    }

    @Override
    public int getCurrentFreePercentage() {
        return tileFetcher.getCurrentFreePercentage();
    }

    @Override
    public void resetCache(final int maxFileSize, final int maxNumberOfFiles) {
        Log.log(36, "resetCache");
        tileFetcher.resetCache(maxFileSize, maxNumberOfFiles);
    }

    public void disableCache() {
        Log.log(36, "disableCache");
        tileFetcher.disableDiskCache();
    }

    private void notifyListener(final Throwable throwable) {
        // Without a listener the error is only logged by tileError and fatalError stays unchanged.
        if (listener != null) {
            fatalError = true;
            listener.onMapUpdateError("Provider error", throwable, false);
        }
    }    

    @Override
    public void tileError(final MapTile tile, final Throwable throwable) {        
        Log.log(9, "Provider error", throwable);
        notifyListener(throwable);
    }

    @Override
    public void reconnect() {
        // Has an effect only after a fatal error: it re-enables the fetcher and reloads all tiles.
        if (fatalError) {
            fatalError = false;
            tileFetcher.renable();
            updateMap(true);
        }
    }

    @Override
    public void updateTile(MapTile map, byte[] data) throws InterruptedException {
        // The bytes are decoded by the provider that produced the tile, then composited into every
        // matching display tile, and listeners are notified.
        updateTileImage(map, map.getProvider().decode(data));
        notifyTilesUpdated();
    }

    public void notifyIfTilesComplete() {
        final MapListener l = listener;

        // Content counts as complete only when isUpdating finds a non-empty tile set with every
        // tile complete.
        if (null != l && !isUpdating()) {
            l.onMapContentComplete();
        }
    }   

    public void notifyTilesUpdated() {

        final MapListener l = listener;

        if (null != l) {
            l.onMapContentUpdated();
        }
        notifyIfTilesComplete();
    }

    private static void handleInvalidatedTile(final MapDisplayTile invalidatedTile) {
        Log.log(1, "handleInvalidatedTile", invalidatedTile.getLevelRendered());
    }

    public void startDownloading() {

        if (checkIfCopyrightNeeded()) {
            return;
        }
        // Requests are queued in sorted order without waking the workers, and the workers are
        // woken once at the end. Only the base layer is requested here; continueDownloadingTile
        // chains the later layers.
        MapDisplayTile[] sortedTiles = tiles.copySorted();


        MapProvider provider = (MapProvider) (MapProvider) mapLayers.elementAt(0);
        boolean startDownload = false;
        for (int i = 0; i < sortedTiles.length; i++) {
            MapDisplayTile tile = sortedTiles[i];
            Log.log(8, "startOnlineDownload");
            if (tile.restartDownload()) {
                final MapTile mapTile = new MapTile(provider, tile.getZoom(), tile.getColumn(), tile.getRow());
                tileFetcher.addNoNotfiy(mapTile);
                startDownload = true;
            }
        }

        if (startDownload) {
            tileFetcher.notifyWorkers();
        }

    }
    
    
    private void updateMapObjects(MapDisplayTile tile) {
        Log.log(8, "updateMapObjects", tile.getZoom(), tile.getColumn(), tile.getRow());
        Image img = tile.getImage();
        // The object layer's index is the level at which a tile becomes final.
        final int objectLevel = mapLayers.indexOf(objectProvider);

        // A tile with a rendered level of -1 has no composited image, so there is nothing to blend
        // objects onto.
        if (null != img && tile.getLevelRendered() >= 0) {
            img = objectProvider.blendOntoTile(tile, img);
        }
      
        
        // The tile is finished only if the object layer is the next expected layer. Otherwise the
        // layer stack changed during compositing and the tile is left untouched.
        final int currentToUpdate = tile.getLevelRendered() + 1;

        if (null != img && currentToUpdate == objectLevel) {

            tile.setFinalImage(img, currentToUpdate);
           
        } else {
            handleInvalidatedTile(tile);
        }
    }

    private void updateTileImage(final MapTile tile, final Image image) {
        Log.log(8, "updateTileImage", tile.getZoom(), tile.getColumn(), tile.getRow());

        // One map tile can match several display tiles, and each one is updated separately.
        Enumeration tileDisplayEnum = tiles.findDisplayTile(tile).elements();

        while (tileDisplayEnum.hasMoreElements()) {
            MapDisplayTile displayTile = (MapDisplayTile) tileDisplayEnum.nextElement();           
            // The arriving image's layer index is compared with each tile's expected next layer in
            // updateTile.
            int currentMapToUpdate = mapLayers.indexOf(tile.getProvider());
            if (!displayTile.isComplete()) {
                updateTile(currentMapToUpdate, image, displayTile);
            }
        }

    }
    
    private void updateTile(final int currentMapToUpdate, final Image image, final MapDisplayTile displayTile) {
        // The expected layer is one past the last layer composited, starting at -1+1=0 for the
        // base.
        final int currentToUpdate = displayTile.getLevelRendered() + 1;
        Image img = displayTile.getImage();

        // A response for any other layer is stale, for example after an overlay was added, and is
        // ignored.
        if (currentToUpdate == currentMapToUpdate) {

            if (0 == currentToUpdate) {

                img = image;
                copyrightText = copyright.update(mapData);

            } else if (null != img) {
                img = ImageHelpers.getInstance().alphaBlendImages(img, image);
            } else {
                handleInvalidatedTile(displayTile);
            }                       

            // With layers [base, A, objects]: base arrives at index 0, is stored at level 0 and A
            // is requested. A arrives at index 1, is blended, and the chain reaches objects at
            // index 2.
            if (null != img && (displayTile.getLevelRendered() + 1) == currentMapToUpdate) {              
                displayTile.setImage(img, currentMapToUpdate);

                continueDownloadingTile(displayTile, currentToUpdate + 1);

            } else {
                handleInvalidatedTile(displayTile);
            }

        } else {
            handleInvalidatedTile(displayTile);
        }

    }

 
    // Requests the next layer that supports this tile, skipping unsupported ones
    private void continueDownloadingTile(MapDisplayTile displayTile, int nextToCarry) {

        MapProvider p = null;
        // Layers that do not support this tile are marked as rendered, so the expected index moves
        // past them.
        for (int i = nextToCarry; mapLayers.size() > i; i++) {
            p = (MapProvider) mapLayers.elementAt(i);
            if (p.isTileSupported(displayTile.getZoom(), displayTile.getColumn(), displayTile.getRow())) {
                break;
            }
            displayTile.setLevelRendered(i);
        }

        final MapTile nextTileToDown = new MapTile(p, displayTile.getZoom(), displayTile.getColumn(), displayTile.getRow());

        // The object layer is drawn locally onto the tile instead of being fetched.
        if (objectProvider == p) {
            updateMapObjects(displayTile);
        } else {
            tileFetcher.add(nextTileToDown);
        }
       
    }
   
    private void zoomMap(final int zoom) {
        // An out-of-range zoom is ignored silently; a valid one recenters on center at the new
        // level.
        if (zoom > MapData.getMaxZoom() || zoom < mapData.getMinZoom()) {
            return;
        }
        mapData.setZoom(zoom);
        setMapDisplayCenter(center);

    }

    private void clearAllRequests() {
        tileFetcher.cancelAll();
        tileFetcher.onZoomLevelChange();
    }

    private boolean checkIfCopyrightNeeded() {

        if (fatalError) {
            return true;
        }

        boolean isCopyAvail = true;

        synchronized (syncObject) {
            isCopyAvail = copyright.areAvailable();
        }

        if (!isCopyAvail) {
            copyright.doInit(this);
            return true;
        } else if (!baseProviders.haveProviders()) {
            updateSchemas();
            return true;
        }

        // The fetcher may have been disabled after an error, so it is re-enabled before downloads
        // start.
        if (!tileFetcher.enabled()) {
            tileFetcher.renable();
        }

        return false;
    }

    private void updateMap(final boolean zoomed) {
        updateMap(zoomed, true);
    }

    public void removeFromQueue(Vector fileRequests) {
        tileFetcher.removeMapTiles(fileRequests);
    }

    private void updateMap(final boolean zoomed, boolean startDownload) {

        // A zoom change clears all tiles so that every tile is reloaded at the new level.
        if (zoomed) {
            abort();
        }
        
        final Vector visibleFiles = new Vector();
        mapData.calculateRequiredMapTiles(visibleFiles);

        // Downloads start only when the set of visible tiles changed, and components are always
        // refreshed.
        final boolean tilingChanged = tiles.update(visibleFiles, this);

        if (tilingChanged && (zoomed || startDownload)) {
            mapUpdater.downloadTiles();
        }

        mapUpdater.updateComponents(zoomed);
    }

    private void setMapDisplayCenter(GeoCoordinate gc) {
        boolean centerMap = false;

        final double MAX_VISIBLE_LATITUDE = 85;

        // Latitudes beyond ±85 degrees are not adopted. The map is centered on the previous
        // center, and center is then read back from the middle pixel of the view.
        if (MAX_VISIBLE_LATITUDE < Math.abs(gc.getLatitude())) {
            centerMap = true;
            Log.log(4, "Warning: Map center probably not visible as |lat| > 85 deg");

        } else {
            center = gc;
        }

        mapData.centerMap(center);

        if (centerMap) {
            int x = mapData.getWidth() / 2;
            int y = mapData.getHeight() / 2;

            center = mapData.getGeoCoordinate(x, y);
        }
    }

    private boolean setBoundingBox(final GeoBoundingBox boundingBox, boolean doubleZoom) {
        int zoomLevelDiff = 0;

        GeoCoordinate topLeft = boundingBox.getTopLeft();
        GeoCoordinate bottomRight = boundingBox.getBottomRight();

        if (!doubleZoom) {
            setMapDisplayCenter(boundingBox.getCenter());
        }

        // The box is projected at maximum zoom and halved until it fits, one zoom level per
        // halving. For a 240x320 view and a 1000x600 projection: 500x300, 250x150, 125x75, which
        // gives maximum zoom minus 3.
        zoomMap(MapData.getMaxZoom());

        final Point projTl = mapData.getViewPixel(topLeft);
        final Point projBr = mapData.getViewPixel(bottomRight);

        int projWidth;
        int projHeight;

        if (doubleZoom) {
            // With doubleZoom the center is not moved, and the extent is twice the larger absolute
            // corner pixel on each axis instead of the span between the corners.
            projWidth = 2 * Math.max(Math.abs(projBr.getX()), Math.abs(projTl.getX())) - 1;
            projHeight = 2 * Math.max(Math.abs(projBr.getY()), Math.abs(projTl.getY())) - 1;
        } else {
            projWidth = projBr.getX() - projTl.getX() - 1;
            projHeight = projBr.getY() - projTl.getY() - 1;
        }

        if (projWidth >= mapData.getWidth() || projHeight >= mapData.getHeight()) {

            while (projWidth > mapData.getWidth() || projHeight > mapData.getHeight()) {

                projWidth = projWidth >> 1;
                projHeight = projHeight >> 1;

                zoomLevelDiff--;
            }

        }

        // When the box already fits at maximum zoom, the map stays at maximum zoom and false is
        // returned, so tiles are not reset.
        final boolean doMapTileUpdate = 0 != zoomLevelDiff;

        if (doMapTileUpdate) {
            zoomMap(mapData.getZoom() + zoomLevelDiff);
        }

        return doMapTileUpdate;

    }

    @Override
    public GeoBoundingBox getBoundingBox() {
        return mapData.getBoundingBox();
    }

    public MapComponents getComponents() {
        return components;
    }

    @Override
    public void setSize(final int width, final int height) {
        mapData.resize(width, height);
        // The center is reapplied to the new size, and every component is detached and reattached
        // so it recalculates for the new view.
        setMapDisplayCenter(center);

        //Components shall be updated to handle the new display view
        MapComponent[] componentsCopy = getAllMapComponents();

        for (int i = 0; i < componentsCopy.length; i++) {
            componentsCopy[i].detach(this);
            componentsCopy[i].attach(this);
        }

        background = null;
        updateMap(true);
    }

    public boolean isUpdating() {
        MapDisplayTile[] tilesCopy = tiles.copy();
        // An empty tile set counts as still updating, so completion is never reported before any
        // tiles exist.
        if (0 == tilesCopy.length) {
            return true;
        }

        for (int i = 0; i < tilesCopy.length; i++) {

            if (!tilesCopy[i].isComplete()) {
                return true;
            }

        }

        return false;
    }

    public void onCopyrightCompletion() {

        MapSchemeListener mss = null;

        // The listener is taken and cleared under the lock and called outside it, so the callback
        // can safely call back into this display.
        synchronized (syncObject) {
            mss = schemeListener;
            schemeListener = null;
            updateSchemas();
        }

        if (null != mss) {
            mss.onMapSchemesAvailable(baseProviders.getAllProviders());
        }
    }

    public void onCopyrightError(Throwable e) {

        MapSchemeListener mss = null;

        synchronized (syncObject) {
            fatalError = true;
            mss = schemeListener;
            schemeListener = null;
        }

        if (null != mss) {
            mss.onMapSchemesError(e);
        }

        notifyListener(e);
    }

    @Override
    public int getResolution() {
        return MapData.getTileSize();
    }

    public int getWidth() {
        return mapData.getWidth();
    }

    public int getHeight() {
        return mapData.getHeight();
    }
    
    public GeoCoordinate getCenter() {
        // A copy is returned, so callers cannot change the display's center.
        return new GeoCoordinate(center);
    }    
    
    public void objectChanged(final MapObject updatedObject) {
        // Tiles showing the changed object are invalidated and downloads are restarted only if any
        // tile was affected.
        if (tiles.invalidateTilesForObject(updatedObject, this)) {
            mapUpdater.downloadTiles();
        }
    }

    public boolean regionContainsObject(final int x, final int y, final int zoom, final MapObject mapObject) {
        boolean fitsShape = false;

        // Tile column and row times the tile size give the tile's square in world pixels; with 256
        // px tiles, x=3 and y=2 cover 768–1024 by 512–768.
        final int realX = x * getResolution();
        final int realY = y * getResolution();

        final Region tCoords = new Region(realX, realY, realX + getResolution(), realY + getResolution());

        final Vector objects = new Vector();

        synchronized (syncObject) {
            container.getObjectsWithin(tCoords, objects, zoom);
        }

        if (objects.isEmpty()) {
            return false;
        }

        fitsShape = objects.contains(mapObject);

        return fitsShape;
    }

    public void doUpdateComponents(boolean forceUpdate) {
        components.doUpdateComponents(forceUpdate);
    }
    
}
