/*
 * Snapshot callback that decides whether the drawn polygon is valid and then shows the result. A
 * three-point polygon is accepted outright. Otherwise the code samples the bitmap 5% of the way
 * from the first vertex toward each later vertex, and a red pixel there sets areaComputed. The
 * icon and text follow from that flag, any camera jump made for sampling is undone, and the result
 * views replace the progress view.
 */
package com.dorveren.maps.area.calculator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.SphericalUtil;

class MainActivity$24$1$1 implements GoogleMap.SnapshotReadyCallback
		{
		
		public final MainActivity$24$1 outer;
		
		public void onSnapshotReady(Bitmap bitmap)
		{
			
			double length = outer.length;
			double area = outer.area;
			MainActivity mainActivity = outer.outer.mainActivity;
					
	            if(MainActivity.allPoints.size() == 3)
	            	{
	                MainActivity.areaComputed = true;
			            
	            	}
				else{
					 Projection projection = MainActivity.googleMap.getProjection();
						// Exceptions during sampling are swallowed, and areaComputed keeps its
						// current value, so without a hit the warning path runs.
						try{
					 				long start = System.currentTimeMillis();
					 				Point touchedPoint;		       
		            		// Sampling stops at the first hit, after the last vertex, or once two
		            		// seconds have passed since start; a timeout leaves areaComputed
		            		// unset.
		            		for(int i=1; i<MainActivity.allPoints.size() && System.currentTimeMillis() - start < 2000; i++){
			            			  // Sample a point just inside the edge from the first vertex; the polygon's red fill there means the area is valid.
			            			  touchedPoint = projection.toScreenLocation(SphericalUtil.interpolate(
			            					 MainActivity.allPoints.get(0), MainActivity.allPoints.get(i), 0.05));	
			            			  // Points at or beyond any screen edge are skipped, since
			            			  // getPixel throws for them.
			            			  if (touchedPoint.x > 0 && touchedPoint.y > 0
			            					  && touchedPoint.x < bitmap.getWidth() && touchedPoint.y < bitmap.getHeight()){
			            				  final int pixel = bitmap.getPixel(touchedPoint.x, touchedPoint.y);
			            				  bitmap.setPixel(touchedPoint.x, touchedPoint.y, Color.BLACK);
				      				
					      				// -65536 equals Color.RED, the fill set when the polygon
					      				// was drawn; a pixel of the other listed value is accepted
					      				// too.
					      				if (pixel == -65536 || pixel == -1562576) 
					      				{
					      					MainActivity.areaComputed = true;
					      					break;
					      				}	  
			            			  }
			              }		
			      				
				  }catch(java.lang.Exception e){
					  }
				
	              }
			
			if (MainActivity.areaComputed) 
			{
				mainActivity.areaTextIcon.setImageResource(R.drawable.area2);
				MainActivity.setTextField(length, area, true);				
			}
			else
				{
				mainActivity.areaTextIcon.setImageResource(R.drawable.warning);
				MainActivity.setTextField(length, 0.0D, false);			
			}
			if (mainActivity.cameraMoved)
			{
				// previousCameraPosition was saved by the click handler before its jump;
				// rebuilding a CameraPosition from the four fields returns the view there.
				CameraPosition oldPosition = mainActivity.previousCameraPosition;
				MainActivity.googleMap.moveCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(
								oldPosition.target, oldPosition.zoom,
								oldPosition.tilt, oldPosition.bearing)));
				mainActivity.cameraMoved = false;
				
			}

			mainActivity.progressContainer.setVisibility(View.INVISIBLE);
			MainActivity.distanceText.setVisibility(View.VISIBLE);
			MainActivity.areaTextContainer.setVisibility(View.VISIBLE);
	           }			

			public MainActivity$24$1$1(MainActivity$24$1 outer)
			{
				super();
				this.outer = outer;
			}		
}
