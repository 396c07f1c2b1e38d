package com.brarovel.jep;

/**
 * Groups several components so they can be added to a ComponentSet
 * as a single component; the parts are added individually.
 */
public class ComponentSubset implements JepComponent {

    private static final long serialVersionUID = 350L;

    final JepComponent[] parts;
    /**
     * The array is stored as given. getParts returns that same array.
     */
    public ComponentSubset(JepComponent...parts) {
	this.parts=parts;
    }

    public JepComponent[] getParts() {
	return parts;
    }
    @Override
    public void init(Jep jep) {
    }
    @Override
    public JepComponent getLightWeightInstance() {
	return null;
    }
}
