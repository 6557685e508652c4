package pelratec.util;

/** Numerical integration of a function over an interval; 
 *  subclasses override integrandum() to supply the function. 
 **/ 
public class Integrator
{
  /**
   * Default integrand f(x) = x; subclasses override this.
   */
  public float integrandum(float x)
  {
    return x;
  }

  /** right-point rectangle rule */
  public float integrate(float min, float max, int intervals)
  {
    // Intervals must be positive; zero makes step infinite or NaN.
    float result = 0;
    float step = (max-min)/intervals;

    // Samples the right end of each interval, e.g. min 0, max 1, 2 intervals: f(0.5) and f(1.0),
    // times 0.5.
    for (int i = 1; i <= intervals; i++)
      result += integrandum(min+i*step);

    return result*step;
  }
} /* class Integrator */
