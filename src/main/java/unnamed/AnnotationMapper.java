/*
 * Base class that copies an annotation's values into a string-keyed map when a subclass is
 * constructed.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.HashMap;

public abstract class AnnotationMapper<T extends Annotation>
{
    public HashMap<String, Object> attributes;
    public static boolean parseEnabled = true;
    
    public AnnotationMapper( T annotation )
    {
        if ( parseEnabled )
        {
            try
            {
                attributes = DefectReportUtil.getAnnotationValues( annotation );
            }
            catch ( Exception pe )
            {
                Logger.log( pe );
                // Static, so one failure stops parsing for all later instances, whose attributes
                // then stay null.
                parseEnabled = false;
            }
        }
    }	
  
}
