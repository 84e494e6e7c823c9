package com.seldazo.client.ui.widgets.imageview;

import com.seldazo.client.ui.widgets.Marker;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtUserBean;
import com.seldazo.common.drawing.FtUserService;
import com.seldazo.common.ui.graphics.Bounds;
import com.seldazo.common.ui.graphics.Watermark;
import com.seldazo.common.util.ThreadUtil;
import com.seldazo.resources.i18n.FastCatI18nResources;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.renderable.ParameterBlock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PixelAccessor;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.SubsampleAverageDescriptor;
import javax.media.jai.operator.SubsampleBinaryToGrayDescriptor;
import javax.swing.JLabel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.seldazo.common.ui.widgets.markup.CloudBox;
import com.seldazo.common.ui.widgets.markup.DrawManager;
import com.seldazo.common.ui.widgets.markup.ImageViewer;
import com.seldazo.common.ui.widgets.markup.Line;
import com.seldazo.common.ui.widgets.markup.Selection;
import com.seldazo.common.ui.widgets.markup.manager.CloudManager;
import com.seldazo.common.ui.widgets.markup.manager.FastLinkManager;
import com.seldazo.common.ui.widgets.markup.manager.ViewManager;

/**
 * Graphics panel for showing drawings and accompanying markups.
 */
public class ImageView extends ImagePanel implements ImageViewer {
	
	private static final long serialVersionUID = 3762247556733613625L;

	private static Logger logger = Logger.getLogger(ImageView.class);
	private static final String printDateLabel = "Print Date:    ";
	private static final String drawingNumberLabel = "Drawing Number:  ";
	private static final String userLabel = "User:  ";
	private static final String printedMarkupsPattern = "Printed {0} of {1} Markups";
	private static final Font watermarkFont = new Font("Arial",Font.BOLD,100);
	
	/** Undecorated image loaded from file. */
	private PlanarImage originalImage;
	/** Zoomed, panned, etc. image ready for display. */
	private PlanarImage displayImage;
	
	private JLabel errorLabel;

	/** Interpolation used when zooming in. */
	private Interpolation interpolation;
	/** Magnification factor relative to the original resolution. */
	private float cumulativeZoom = 1;
	
	/** Markups associated with the current Sheet. */
	private ArrayList<FtMarkupBean> markups;
	
	/** Markers associated with the current Sheet. */
	private ArrayList<Marker> markers;
		
	/** Fastlinks associated with the current Sheet. */
	private ArrayList<FtFastLinkBean> fastLinks;
	
	/** Forward mouse events to the interaction manager. */
	private MouseAdapter mouseListener;
	private MouseMotionAdapter mouseMotionListener;
		
	/** Translation applied to the display image when painting. */
	private Point panPoint;
	
	/** Markup currently selected for highlight in viewonly_mode. */
	private FtMarkupBean selectedMarkup;
	
	/** Bounds (for centering) of line currently selectedMarkup (above) */
	private Bounds selectedBounds;
	
	/**
	 * The current state of the ViewArea.
	 */
	private ViewMode viewMode = ViewMode.cloud_mode;
	
	/** Should we use the offscreen buffer */
	protected boolean useOffscreenBuffer = true;

	// an ArrayList of Overlay objects
	protected List overlays = new ArrayList();

	// convolve op applied when drawing the offscreen buffer
	protected ConvolveOp convolveOp;

	// used to set the rendering attributes of our offscreen image
	protected RenderingHints renderingHints;
	
	/** The current interactionManager for pencil/highlighter or fastlink drawing modes.*/
	ViewManager interactionManager;
	protected FastLinkManager fastLinkManager;
	
	private String host;
	
	private Integer fastLinkColor;
	
	private Selection selection;
	
	/**
	 * This flag is static, so showing or hiding markers affects every ImageView.
	 */
	private static boolean markersVisible = true;
	
	public ImageView(String absoluteFileName) {
		super(absoluteFileName);
		
		if (logger.isEnabledFor(Level.WARN))
			logger.warn("ImageView.ImageView - New drawing to be loaded for filename = [" + absoluteFileName + "]");		
		
		setBackground(new Color(107, 117, 122));
		
		interactionManager = null;
		// This overrides the field's default of cloud_mode, so a new view starts without mouse
		// handling.
		viewMode = ViewMode.viewonly_mode;

		//force immediate load of image
		loadImage();
	}
	
	public ImageView(String fileName, boolean skipLoadDelay) {
		super(fileName, skipLoadDelay);
		
		if (logger.isEnabledFor(Level.WARN))
			logger.warn("ImageView.ImageView - New drawing to be loaded for filename = [" + fileName + "]");		
		
		setBackground(new Color(107, 117, 122));
		
		interactionManager = null;
		viewMode = ViewMode.viewonly_mode;

		//force immediate load of image
		loadImage();
		
	}
	
	public ViewManager getInteractionManager () {
		
		return interactionManager;
		
	}
	
	private void addMouseListeners () {
				
		if (mouseListener == null) {
			
			mouseListener = new MouseAdapter () {

				@Override
				public void mousePressed(MouseEvent e) {
					if (interactionManager != null) {
						// The manager is handed the current selection before the press itself is
						// processed.
						interactionManager.beginSelection(selection);
						interactionManager.onPress(e);
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (interactionManager != null) {
						interactionManager.onRelease(e);
					}
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					if (interactionManager != null) {
						interactionManager.onClick(e);
					}
				}

			};
		}

		if (mouseMotionListener == null) {

			mouseMotionListener = new MouseMotionAdapter () {

				@Override
				public void mouseDragged(MouseEvent e) {
					if (interactionManager != null) {
						interactionManager.onDrag(e);
					}
				}

				@Override
				public void mouseMoved(MouseEvent e) {

					if (interactionManager != null) {
						interactionManager.onMove(e);
					}

				}

			};
		}

		// Removing first keeps each listener registered once; AWT accepts the same listener
		// instance more than once, so a repeated call to setMode would otherwise deliver every
		// mouse event twice.
		removeMouseListeners();
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseMotionListener);
	}
	
	private void removeMouseListeners () {
		removeMouseListener(mouseListener);
		removeMouseMotionListener(mouseMotionListener);
	}
	
	@Override
	public void loadImage () {
	
		// A new Selection is made on every load, replacing any selection set through setSelection.
		selection = new Selection();
		
		try {

			long startTime = System.currentTimeMillis();

			// The pause runs on the calling thread. Both constructors load at once, so
			// constructing without skipLoadDelay blocks for five seconds.
			if (!skipLoadDelay) 
			
				ThreadUtil.pause(5 * 1000);

			originalImage = JAI.create("fileload", fileName);

			// When the load yields null, displayImage and the recorded dimensions keep their
			// previous values.
			if (originalImage != null) {

				imageHeight = originalImage.getHeight();
				imageWidth = originalImage.getWidth();

				displayImage = originalImage;
			}

			repaint();
			
			long endTime = System.currentTimeMillis();
			
			if (logger.isInfoEnabled())
					logger.info("ImageView.initialize() --------> finished loading imageview in [" + ((double)(endTime - startTime)/1000) + "] seconds.");		

		} catch (Exception e) {
			
			if (logger.isEnabledFor(Level.ERROR))
				logger.error("ImageView.initialize() - error: ", e);
	
			if (logger.isInfoEnabled())
				logger.error("ImageView.initialize - [" + fileName + "]");		

			errorLabel = new JLabel("Error loading drawing. Please consult log file.");
		}
	}
	
	/**
	 * Creates a preset box convolution kernel. 
	 * The box kernel is an NxN kernel with all values equal to 1/(N*N).
	 * @param size The size of the kernel.
	 * @return the kernel, or null if the size is not positive.
	 */
	protected Kernel createBlurKernel(int size) {
		int numElements;

		if (size <= 0) {
			return null;
		}

		numElements = size * size;

		// The kernel's elements sum to 1, so blurring keeps the overall brightness. For example, a
		// size of 3 gives 9 elements of 1/9, about 0.111 each.
		float blurFactor = (float) (1 / (float) numElements);

		float[] blurKernel = new float[numElements];
		for (int i = 0; i < numElements; i++) {
			blurKernel[i] = blurFactor;
		}
		return new Kernel(size, size, blurKernel);
	}
	
	public void removeOverlay(com.seldazo.common.ui.graphics.overlay.Overlay overlay) {
		// do we got an overlay or do we clear the whole thing?
		if (overlay != null) {
			overlays.remove(overlay);
		} else {
			overlays.clear();
		}
	}
	
	public com.seldazo.common.ui.graphics.overlay.Overlay addOverlay(int x, int y, int radius) {

		// default the width/height to the same since we want a circular
		// overlay.
		return addOverlay(x, y, radius, radius, true);
	}

	/*
	 * Add a new overlay to the list of overlays. x, y: centered location of the
	 * overlay; radiusX, radiusY: the radii from the center; clearList: should
	 * the existing overlays be removed first?
	 */
	public com.seldazo.common.ui.graphics.overlay.Overlay addOverlay(int x, int y, int radiusX, int radiusY, boolean clearList) {
		// The emptiness test runs before clearList empties the list, so it sees the overlays that
		// were present on entry.
		if (overlays.size() == 0) {
			this.setVisible(true);
		}

		com.seldazo.common.ui.graphics.overlay.Overlay overlay = new com.seldazo.common.ui.graphics.overlay.Overlay(x, y, radiusX, radiusY);

		if (clearList == true) {
			overlays.clear();
		}

		overlays.add(overlay);

		// return the overlay
		return overlay;
	}
	
	/**
	 * Given the current list of overlays, paint an image that is darkened
	 * everywhere except for those areas within the overlay's area.
	 */
	protected void paintDimmedArea(Graphics g) {
		if (overlays.size() > 0) {

			// get the width/height of the view
			int w = getWidth();
			int h = getHeight();

			// determine the size of our view
			double pixels = w * h;
			double pixelsOff = 0;

			Shape shape;

			// create the shape for this view
			Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, w, h);

			// create a hole in the shape for each overlay that is part of the
			// list
			Area a = new Area(rect);
			for (int i = 0; i < overlays.size(); i++) {
				com.seldazo.common.ui.graphics.overlay.Overlay overlay = (com.seldazo.common.ui.graphics.overlay.Overlay) overlays.get(i);
				pixelsOff += overlay.getWeight();
				shape = overlay.getShape();
				a.subtract(new Area(shape));
			}

			// get a graphics object for this component
			Graphics2D g2 = (Graphics2D) g;

			// Alpha is one minus the share of the view the overlays free up. For example, an
			// 800x600 view gives 480000 pixels, and weights summing to 120000 give alpha 0.75.
			// Weights summing to more than the view area give a negative alpha, which the Color
			// constructor rejects. The 0.3 composite below further reduces the darkening.
			Color overlayColor = new Color(0.0f, 0.0f, 0.0f, 1 - (float) (pixelsOff / pixels));

			if (useOffscreenBuffer) {
				// create an image that supports transparency in which we can draw
				BufferedImage blackMask = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

				// get the graphics object for this offscreen buffer
				Graphics2D maskGraphics = blackMask.createGraphics();

				// set our custom rendering hints to help smooth our rendering
				maskGraphics.setRenderingHints(renderingHints);

				// set the color
				maskGraphics.setColor(overlayColor);

				// set the opacity of the buffer
				maskGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .3f));

				// fill an area with our color
				maskGraphics.fill(a);

				// draw the image on our graphics using the convolve operation
				g2.drawImage(blackMask, convolveOp, 0, 0);
			} else {
				// set our custom rendering hints to help smooth our rendering
				g2.setRenderingHints(renderingHints);

				// set the color
				g2.setColor(overlayColor);

				// set the composite
				float alpha = 0.3f;

				Composite oldComp = g2.getComposite();
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

				g2.fill(a);

				// restore the old composite
				g2.setComposite(oldComp);
			}
		}
	}
	
	/**
	 * Scales the display image by a factor, either relative to the current
	 * magnification or replacing it when immediateFlag is set.
	 */
	@Override
	public void setCumulativeZoom(float factor, int x, int y, boolean immediateFlag) {
		if (logger.isInfoEnabled())
			logger.info("ImageView.zoomByFactor() - invoked with a factor of ["
					+ factor
					+ "] and current cumulativeZoom of ["
					+ cumulativeZoom
					+ "] and resetFactor = ["
					+ immediateFlag
					+ "]");

		if (immediateFlag) {			
			cumulativeZoom = factor;
		} else {
			// Relative zooms multiply. For example, a zoom of 2 followed by a factor of 0.5 gives
			// 1, while immediateFlag replaces the value outright.
			cumulativeZoom = cumulativeZoom * factor;
		}

		PlanarImage scaledImage;

		int ow = originalImage.getWidth();
		int oh = originalImage.getHeight();

		if (logger.isInfoEnabled()) {

			logger.info("ImageView.zoomByFactor() - cumulativeZoom is calculated to ["
							+ cumulativeZoom + "]");
			logger.info("ImageView.zoomByFactor() - originalImage width = [" + ow + "]");
			logger.info("ImageView.zoomByFactor() - originalImage height = [" + oh + "]");
		}

		// Every zoom rescales originalImage rather than the previous displayImage, so repeated
		// zooming does not pile up resampling loss. This needs an image to be loaded, because
		// originalImage is dereferenced above.
		if (cumulativeZoom > 1) {
			// Zooming in
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(originalImage);
			pb.add(cumulativeZoom); // x scale factor
			pb.add(cumulativeZoom); // y scale factor
			pb.add(0.0F); // x translate
			pb.add(0.0F); // y translate
			if (interpolation == null)
				this.interpolation = Interpolation.getInstance(Interpolation.INTERP_BILINEAR);
			pb.add(interpolation); // interpolation method
			scaledImage = JAI.create("scale", pb, null);
		} else {
			// Zooming out of the original image so we scale down the image from its original resolution.
			ParameterBlock pb = new ParameterBlock();

			pb.addSource(originalImage);
			pb.add(null).add(null).add(null).add(null).add(null);
			PlanarImage im = originalImage;
			RenderingHints nhints = new RenderingHints(null);
			PixelAccessor rpa = new PixelAccessor(im);

			// don't allow less than a 10% zoom
			if (cumulativeZoom < 0.10f)
				cumulativeZoom = 0.10f;

			// Multi-pixel packed rasters, such as bilevel scans, are averaged down to grayscale so
			// thin lines stay visible. All other images use a plain average subsample.
			if (rpa.isPacked && rpa.isMultiPixelPackedSM) {
				RenderedOp rop = SubsampleBinaryToGrayDescriptor.create(im, cumulativeZoom, cumulativeZoom, nhints);
				scaledImage = rop.getRendering();
			} else {
				RenderedOp rop = SubsampleAverageDescriptor.create(im, (double) cumulativeZoom, (double) cumulativeZoom, nhints);
				scaledImage = rop.getRendering();
			}

		}  
		
		// reset the image
		this.displayImage = scaledImage;
		
		if (logger.isInfoEnabled()) {
			logger.info("ImageView.zoomByFactor() - scaledImage width = ["	+ scaledImage.getWidth() + "]");
			logger.info("ImageView.zoomByFactor() - scaledImage height = ["	+ scaledImage.getHeight() + "]");
			logger.info("ImageView.zoomByFactor() - preferred size = [" + getPreferredSize() + "]");
		}

		// Any pan offset is dropped on every zoom, because the old offset belongs to the previous
		// scale.
		panPoint = new Point(0, 0);

		this.setPreferredSize(new Dimension(displayImage.getWidth(), displayImage.getHeight()));
		revalidate();
	}
	
	@Override
	public void onViewportChanged(Point epos, Dimension vsize, Dimension vextent) {

	}
	
	/**
	 * The drawing code.
	 */
	@Override
	public void paintComponent(Graphics g) {
		paintDrawing(g, null, null, false, false);
		
	}
	
	/**
	 * The drawing code.
	 */
	public void paintDrawing(Graphics g, Object[] userArgs, String drawingNumber, boolean disposeGraphics, boolean viewArchivedDrawings) {
				
		// Layers are painted back to front: the image, the watermark, the interaction manager's
		// drawing, the markups, the markers, and last the title text. Reordering these changes
		// what ends up covering what.
		super.paintComponent(g);
		
		RenderedOp renderOp = null;
		Graphics2D g2 = (Graphics2D) g; 
		
		StringBuilder printString = null; 
		
		if (displayImage != null) {

			AffineTransform tx = new AffineTransform();

			if (panPoint != null)
				tx.translate(new Integer(panPoint.x).doubleValue(), new Integer(panPoint.y).doubleValue());
		
			g2.drawRenderedImage(displayImage, tx);
			
		}
		
		if (viewArchivedDrawings)
			Watermark.draw(g2, getOriginalImageSize().width);
				
		if (interactionManager != null) {
			interactionManager.paint(g2);
		}
				
		//viewonly_mode
		if ((viewMode == ViewMode.viewonly_mode || viewMode == ViewMode.print_mode) && markups != null) {
			
			Line line;
			CloudBox cloudBox;
			ArrayList<Line> lines;
			Composite originalComposite = ((Graphics2D) g).getComposite();
	
			for (FtMarkupBean markup : markups) {
		
				// A cloud height of 0 marks a line markup. Any other height is painted as a cloud
				// box.
				if (markup.getCurrentRevision().getCloudHeight() == 0) {
				
					if (selectedMarkup != markup) {
					
						lines = markup.getLines(cumulativeZoom);
												
						for (Iterator<Line> iterLine = lines.iterator(); iterLine.hasNext();) {
					
							line = iterLine.next();
							line.draw((Graphics2D) g);
						}
					} else {
					
						lines = markup.getLines(cumulativeZoom);
						
						// The bounds are rebuilt on every paint, at the current zoom. If the
						// selected markup is not in the list, the value from an earlier paint
						// stays in place.
						selectedBounds = new Bounds();
						
						for (Iterator<Line> iterLine = lines.iterator(); iterLine.hasNext();) {
						
							line = iterLine.next();
							line.draw((Graphics2D) g);
							
							selectedBounds = expandBounds(line, selectedBounds);
						}						
					}					
				} else {
					
					cloudBox = markup.getCloudBox(cumulativeZoom);
					cloudBox.update();
					cloudBox.draw((Graphics2D) g);					
				}				
			}
		
			((Graphics2D) g).setComposite(originalComposite);
		}
				
		if (markersVisible)
			paintMarkers((Graphics2D) g);
				
		// title block for printed/exported drawings
		printString = new StringBuilder();
		
		if (drawingNumber != null) {
			printString.append(drawingNumberLabel);
			printString.append(drawingNumber);
			printString.append("                ");
			printString.append(printDateLabel);
			printString.append(new SimpleDateFormat("yyyy-MM-dd @ HH:mm:ss").format(new Date()));
			printString.append("                ");
			printString.append(userLabel);
			// The user is looked up from the current.user system property. The returned bean is
			// dereferenced directly, so a title block needs that user to exist.
			FtUserBean user = FtUserService.retrieveUser(System.getProperty("current.user"));
			printString.append(user.getUserFirstName() + " " + user.getUserLastName());
			printString.append("           ");
		}	
		
		if (userArgs != null) {
			printString.append(FastCatI18nResources.formatMessage(printedMarkupsPattern, userArgs));	
		}
		
		g2.setStroke(new BasicStroke(4.0f));
		g2.setColor(Color.black);

		g2.setFont(watermarkFont);		

		// Without a drawing number or userArgs, no title text is drawn.
		if (printString.toString().length() > 0)		
			g2.drawString(printString.toString(), 75, 75);
		
		// g2 and g are the same object. Disposing is only for graphics the caller owns, such as a
		// print or export context; paintComponent passes false because Swing owns its graphics.
		if (disposeGraphics) {
			g2.dispose();
			g.dispose();
		}
	}
	
	public BufferedImage toBufferedImage () {
		return displayImage.getAsBufferedImage();
	}
	
	public Bounds expandBounds(Line line, Bounds bounds) {
		
		Point point;
		Point[] linePoints = line.getPoints();
		
		for (int i = 0; i < linePoints.length; i++) {
			
			point = linePoints[i];
			
			// -1 means "not yet set" for each bound, which is how a fresh Bounds is treated. The
			// passed object is updated in place and then returned.
			if (bounds.minX == -1)
				bounds.minX = point.x;
			else {
				if (bounds.minX > point.x)
					bounds.minX = point.x;
			}

			if (bounds.maxX == -1)
				bounds.maxX = point.x;
			else {
				if (bounds.maxX < point.x)
					bounds.maxX = point.x;
			}

			if (bounds.minY == -1)
				bounds.minY = point.y;
			else {
				if (bounds.minY > point.y)
					bounds.minY = point.y;
			}

			if (bounds.maxY == -1)
				bounds.maxY = point.y;
			else {
				if (bounds.maxY < point.y)
					bounds.maxY = point.y;
			}			
		}
		
		return bounds;
	}
	
	public Bounds getLineBounds () {
		
		return selectedBounds;		
	}
	
	/**
	 * Size of the display image, enlarged in print_mode.
	 */
	@Override
	public Dimension getPreferredSize() {
		
		if (displayImage != null) {

			if (viewMode == ViewMode.print_mode) 
				
				return new Dimension(displayImage.getWidth() + 775, displayImage.getHeight() + 500);	
				
			else
				
				return new Dimension(displayImage.getWidth(), displayImage.getHeight());			
		}
		
		else {
		
			return super.getPreferredSize();
		}
	}
	
	public Dimension getDisplayImageSize() {
		return new Dimension(displayImage.getWidth(), displayImage.getHeight());
	}

	public Dimension getOriginalImageSize() {
		try {
			return new Dimension(originalImage.getWidth(), originalImage.getHeight());
			
		} catch (Exception e) {
			
			if (logger.isEnabledFor(Level.ERROR))
				logger.error("ImageView.getOriginalImageSize - Error: " + e);
				
			return null;
		}
	}
	
	public float getCumulativeZoom() {
		return cumulativeZoom;
	}
	
	public void setCumulativeZoom(float cumulativeZoom) {
		this.cumulativeZoom = cumulativeZoom;
	}
	
	/**
	 * Sets extant line collection to service.
	 * @param linesString Lines collection.
	 */
	@Override
	public void setSavedLines (String linesString) {
		
		if (logger.isInfoEnabled()) 
			logger.info("ImageView.setSavedLines() -savedLines = [" + linesString + "]");
		
		// In draw_mode, createManager installs a DrawManager, and this cast relies on that. A
		// different manager supplied through setInteractionManager would fail here.
		if (viewMode == ViewMode.draw_mode)
			
			((DrawManager) interactionManager).setSavedLines(linesString);
	}
	
	/**
	 * Passes repaint command.
	 */
	@Override
	public void refresh () {
		
		if (interactionManager != null) 
			interactionManager.refresh();
		
		repaint();
	}
	
	/**
	 * Passes clear all command.
	 */
	@Override
	public void clearAll () {
		
		if (logger.isInfoEnabled())
			logger.info("ImageView.clearALl() ");
		
		if (interactionManager != null)
			interactionManager.clearAll();
	}	
	
	/**
	 * Passes command to clear drawn lines.
	 */
	public void clearLines () {
		
		if (logger.isInfoEnabled())
			logger.info("ImageView.clearALl() ");
		
		if (interactionManager != null)
			interactionManager.clearLines();
	}
	
	/**
	 * Passes get lines of string collection command.
	 */
	@Override
	public String getLinesAsString () {
		
		if (logger.isInfoEnabled() && interactionManager != null) 
			logger.info("ImageView.getLinesAsString(): " + interactionManager.getLinesAsString());
		
		if (interactionManager != null)
			
			return interactionManager.getLinesAsString();
		else
		
			return null;
	}
	
	/**
	 * Passes get lines of bean collection command.
	 */
	public ArrayList<Line> getLines () {
			
		if (viewMode == ViewMode.draw_mode) {
			
			if (logger.isInfoEnabled()) 
				logger.info("ImageView.getLines: " + ((DrawManager) interactionManager).getLines());
			
			return ((DrawManager) interactionManager).getLines();
			
		} else
		
			return null;
	}
	
	public boolean hitTestMarkers (Rectangle r) {
		
		// getGraphics returns null while the component is not displayable.
		if (markers != null)			
			return FastLinkManager.hitTest(r, (Graphics2D) this.getGraphics(), markers);		
		else
			return false;
		
	}
	
	private void rebuildMarkers () {

		// markers is always replaced by a new list, which is empty when fastLinks is null. After
		// setFastLinks, markers is therefore never null.
		markers = new ArrayList<Marker>();

		if (fastLinks != null) {
			Marker marker;
			FtFastLinkBean fastLink;

			for (ListIterator <FtFastLinkBean> it = fastLinks.listIterator(); it.hasNext();) {

				fastLink = it.next();
				marker = fastLink.getMarker();

				markers.add(marker);
			}
		}
	}
	
	public ArrayList <Marker> getMarkers() {

		return markers;

	}
	
	public void paintMarkers(Graphics2D g) {

		if (markers != null) {

			for (Marker marker : markers) {

				// The zoom is set on each marker just before it is drawn, so markers follow the
				// current scale without a separate update.
				marker.setZoom(cumulativeZoom);
				marker.draw(g);
			}
		}
	}
	
	public boolean hitTestMarkersAt (Rectangle r) {
		
		if (markers != null)			
			return FastLinkManager.hitTest(r, markers);		
		else
			return false;
	}
	
	/**
	 * Clears the info boxes of the markers.
	 */
	public void clearMarkerInfoBoxes () {
	
		if (logger.isInfoEnabled())
			logger.info("ImageView.clearMarkerInfoBoxes -- invoked ");
		
		if (markers != null) 			
			FastLinkManager.clearInfoBoxes(markers);
		else
			System.out.println("clearMarkerInfoBoxes -- markerList is null");
	}
	
	/**
	 * Reopens the info boxes of the markers.
	 */
	public void setPrevInfoBoxesOpen () {
		if (logger.isInfoEnabled()) 
			logger.info("ImageView.setPrevInfoBoxesOpen -- invoked ");
		
		if (markers != null)
			FastLinkManager.openInfoBoxes(markers);
		else
			System.out.println("setPrevInfoBoxesOpen -- markerList is null");
	}
			
	/**
	 * Is this current viewArea in a drawing mode.
	 * @return true if the view is in draw_mode.
	 */
	public boolean isDrawMode() {
		
		return viewMode == ViewMode.draw_mode;
	}
		
	/**
	 * Switches the ViewArea into or out of an edit mode.
	 * @param isInEditMode Whether the view is entering edit mode.
	 * @param editMode The mode to edit in.
	 * @param editFlag Whether the markup list is to be edited.
	 */
	public void setEditMode (boolean isInEditMode, ViewMode editMode, boolean editFlag) {
		
		if (logger.isInfoEnabled()) 
			logger.info("ImageView.setEditMode() - invoked with editMode=[" + isInEditMode + "], viewMode=[" + editMode + "], markupListIsToBeEdited=[" + editFlag+ "]");
		
		if (isInEditMode) {

			// The mode is switched first, so interactionManager already has the type the casts
			// below expect. When markups is null, only the mode changes and no repaint is
			// requested.
			setMode(editMode);
			
			if (markups != null) {
				
				if (editMode == ViewMode.draw_mode) {
					
					ArrayList<Line> lines = new ArrayList<Line>();
					ArrayList<Line> editLines = new ArrayList<Line>();
					ArrayList<CloudBox> cloudBoxes = new ArrayList<CloudBox>();
					
					Line currentLine;
					CloudBox currentCloudBox;
					ArrayList<Line> currentLines;
					
					for (FtMarkupBean markup : markups) {
						
						if (logger.isInfoEnabled()) 
							logger.info("ImageView.setEditMode() - ViewMode = [draw_mode], found markup [" + markup.getTitle() + "]");							
							
						if (markup.getCurrentRevision().getCloudHeight() == 0) {
							
							currentLines = markup.getLines(cumulativeZoom);
							
							for (Iterator<Line> it = currentLines.iterator(); it.hasNext();) {
								
								currentLine = it.next();
								
								// With editFlag set, every line is marked selected and passed as
								// an edit line. Otherwise the lines are passed as plain,
								// unselected lines together with the cloud boxes.
								if (editFlag) {
									
									currentLine.setSelected(true);
									editLines.add(currentLine);
								} else {
									
									currentLine.setSelected(false);
									lines.add(currentLine);
								}
							}
						} else {
							
							currentCloudBox = markup.getCloudBox(cumulativeZoom);
							cloudBoxes.add(currentCloudBox);
						}
					}
					
					//clear the markup list so it is not painted again on repaints of the ImageView
					markups = null;

					if (editMode == ViewMode.draw_mode) {
						
						if (editFlag) 
							
							((DrawManager) interactionManager).setEditLines(editLines);
						
						else {
							
							((DrawManager) interactionManager).setLines(lines);
							((DrawManager) interactionManager).setCloudBoxes(cloudBoxes);
						}
					}
					
				} else if (editMode == ViewMode.cloud_mode) {
					
					ArrayList<Line> lines = new ArrayList<Line>();
					ArrayList<CloudBox> cloudBoxes = new ArrayList<CloudBox>();
					ArrayList<CloudBox> editCloudBoxes = new ArrayList<CloudBox>();
					
					Line currentLine;					
					CloudBox currentCloudBox;
					ArrayList<Line> currentLines;
					
					for (FtMarkupBean markup : markups) {
						
						if (logger.isInfoEnabled()) 
							logger.info("ImageView.setEditMode() - ViewMode = [cloud_mode], found markup [" + markup.getTitle() + "]");							
						
						if (markup.getCurrentRevision().getCloudHeight() != 0) {							
						
							currentCloudBox = markup.getCloudBox(cumulativeZoom);
							
							if (editFlag)
								
								editCloudBoxes.add(currentCloudBox);
							else
								
								cloudBoxes.add(currentCloudBox);
							
						} else {
							
							currentLines = markup.getLines(cumulativeZoom);
							
							for (Iterator<Line> it = currentLines.iterator(); it.hasNext();) {
								
								currentLine = it.next();
								lines.add(currentLine);
							}
						}						
					}	
					
					//clear the markup list so it is not painted again on repaints of the ImageView
					markups = null;

					if (editMode == ViewMode.cloud_mode) {
					
						if (editFlag) {
							
							((CloudManager) interactionManager).setEditCloudBoxes(editCloudBoxes);
							
							((CloudManager) interactionManager).setHost(host);
						}
						else {
							
							((CloudManager) interactionManager).setLines(lines);
							((CloudManager) interactionManager).setCloudBoxes(cloudBoxes);
						}
					}					
				}				
				
				repaint();
			}

		} else {			
			
			// editMode names the mode being left. Only a DrawManager is cleared, and the view
			// always returns to viewonly_mode.
			removeMouseListeners();
						
			if (editMode == ViewMode.draw_mode)
				
				((DrawManager) interactionManager).clearAll();
			
			viewMode = ViewMode.viewonly_mode;
		}
	}
	
	public void setMode(ViewMode mode) {
		
		if (logger.isInfoEnabled()) 
			logger.info("ImageView.setMode - invoked.");
		
		this.viewMode = mode;
		// Each call builds a new manager, so state held by the previous one does not carry over.
		this.interactionManager = createManager(mode);
		
		switch (mode) {
			case cloud_mode: 
				addMouseListeners();				
				break;
			case draw_mode: 
				addMouseListeners();
				break;
			case fastlink_mode: 
				addMouseListeners();				
				break;
			case viewonly_mode: 
				removeMouseListeners();				
				break;
			case print_mode: 
				// There is no break here: print_mode falls through to the default case and also
				// removes the mouse listeners.
				revalidate();
			default:
				removeMouseListeners();
				break;
		}
	}
	
	public ViewManager createManager(ViewMode mode) {
		
		if (logger.isInfoEnabled()) 
			logger.info("ImageView.createManager - kjm host =  [" + host + "]");
		
		switch (mode) {
			case cloud_mode:				
				return new CloudManager(this);
			case draw_mode:				
				return new DrawManager(this);
			case fastlink_mode:	
				// The fastlink manager is also kept in fastLinkManager and is built with the
				// colour stored at the moment of the call.
				this.fastLinkManager = new FastLinkManager(this, fastLinkColor);
				return this.fastLinkManager;
			case viewonly_mode:				
				return null;
			case zoombox_mode:				
				return null;
			default:
				return null;
		}
	}
	
	public ArrayList<FtMarkupBean> getMarkups() {
		return markups;
	}
	
	public void setMarkups(ArrayList<FtMarkupBean> markups) {
		this.markups = markups;
	}
	
	public ArrayList<FtFastLinkBean> getFastLinks() {
		return fastLinks;
	}
	
	
	public void setFastLinks(ArrayList<FtFastLinkBean> fastLinks) {
		this.fastLinks = fastLinks;
		this.rebuildMarkers();
	}
	
	public boolean selectMarkup(FtMarkupBean markup) {
		
		// The markup is selected and repainted even when it is not in the list. The return value
		// only reports whether it is in the list.
		selectedMarkup = markup;
		repaint();
		
		com.seldazo.client.controller.FastCatController.onZoomDone();
		
		if (markups == null)
			
			return false;
		else if (markups.contains(markup))
			
			return true;
		else 
			
			return false;		
	}
	
	/**
	 * Middle command for zooming to fit to screen.
	 * @param viewWidth Maximum available view width.
	 * @param viewHeight Maximum available view height.
	 * @param portWidth Available screen width.
	 * @param portHeight Available screen height.
	 * @return The smaller (lowest) zoom factor to fit the entire view on the
	 *         screen.
	 */
	public static float zoomFitScreen(int viewWidth, int viewHeight,
			int portWidth, int portHeight) {

		if (logger.isInfoEnabled()) {
			logger.info("SheetManager.zoomFitScreen() - viewW = [" + viewWidth
					+ "], portW = [" + portWidth + "]");
			logger.info("SheetManager.zoomFitScreen() - viewH = [" + viewHeight
					+ "], portH = [" + portHeight + "]");
		}

		// For example, a 2000x1000 view and a 1000x800 port give scaleX 0.5 and scaleY 0.8, so 0.5
		// is returned. A zero view dimension makes the float division give Infinity, or NaN when
		// the port dimension is also zero.
		float scaleX = new Integer(portWidth).floatValue()
				/ new Integer(viewWidth).floatValue();
		float scaleY = new Integer(portHeight).floatValue()
				/ new Integer(viewHeight).floatValue();

		if (logger.isInfoEnabled()) {
			logger.info("SheetManager.zoomFitScreen() - scaleX = [" + scaleX
					+ "], scaleY = [" + scaleY + "]");
		}

		return Math.min(scaleX, scaleY);
	}

	/**
	 * Crop this image and return a BufferedImage of it.
	 */
	public BufferedImage cropImage(int x, int y, int w, int h) {
		ParameterBlock pb = new ParameterBlock();
		
		// The crop rectangle is in displayImage pixels, which are already zoomed, not in original
		// image pixels.
		pb.addSource(displayImage);
		pb.add(new Integer(x).floatValue());
		pb.add(new Integer(y).floatValue());
		pb.add(new Integer(w).floatValue());
		pb.add(new Integer(h).floatValue());

		// Create the operation

		return JAI.create("crop", pb, null).getAsBufferedImage();
	}
	
	public void handleMouseEvent(MouseEvent event, int mode) {
		
		switch (mode) {
			default: {
				return;
			}
		}
	}
	
	@Override
	public void unload () {
		
		if (logger.isInfoEnabled())
			logger.info("ImageView.unload() - invoked.");
		
		if (interactionManager != null) {
			// The manager is unloaded before the images are disposed. After unload, the size and
			// zoom methods have no image to work on.
			interactionManager.unload();
			interactionManager = null;
		}
		
		if (originalImage != null) {
			
			logger.info("ImageView.unload() - disposing originalImage.");
			originalImage.dispose();
			originalImage = null;
		}
				
		if (displayImage != null) {
			
			logger.info("ImageView.unload() - disposing displayImage.");
			displayImage.dispose();
			displayImage = null;
		}
			
		selectedMarkup = null;
		markups = null;
		fastLinks = null;
		markers = null;
		fastLinkColor = null;
		
		interactionManager = null;
		fastLinkManager = null;
	}
	
	public ViewManager getManager () {
		return this.interactionManager;
	}
	
	public void setInteractionManager(ViewManager manager) {
		this.interactionManager = manager;
	}

	public void setHost(String host) {		
		if (logger.isInfoEnabled()) 
			logger.info("ImageView.setHost - host set to [" + host + "]");
		
		this.host = host;
	}
	
	public String getHost () {		
		return host;
	}

	/**
	 * @return the markersVisible
	 */
	public static boolean isMarkersVisible() {
		return markersVisible;
	}

	/**
	 * @param markersVisible the markersVisible to set
	 */
	public static void setMarkersVisible(boolean markersVisible) {
		ImageView.markersVisible = markersVisible;
	}
	
	public void setFastLinkColor(Integer color) {
		if (logger.isInfoEnabled()) 
			logger.info("ImageView.setFastLinkColor - passed fastLinkColor = [" + color + "]");
		
		this.fastLinkColor = color;
		
		// Only a null colour is pushed to existing markers, clearing theirs. A non-null colour is
		// only stored here.
		if (fastLinkColor == null && markers != null) {
			
			for (Marker marker : markers) {
				
				marker.setColor((Integer) null);
			}
		}
	}
	
	public Selection getSelection () {
		
		return selection;
	}

	public void setSelection(Selection selection) {
		
		this.selection = selection;
	}




}
