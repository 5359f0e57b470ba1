package PriviRel;

/**
 * What the provider tells the engine about running statements.
 */
public interface ProviderSettings extends ConnectionSettings {
	/**
	 * Whether statements go to the source as they are, with no local evaluation.
	 */
	boolean isQueryPassthrough();
}
