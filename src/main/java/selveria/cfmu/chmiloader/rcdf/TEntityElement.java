package selveria.cfmu.chmiloader.rcdf;

/**
 * An entity that the update engine reconstructs from the downloaded items.
 */
public class TEntityElement {
}
