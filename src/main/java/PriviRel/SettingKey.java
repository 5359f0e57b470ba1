package PriviRel;

/**
 * Names of the provider-wide settings held in Settings.store.
 */
public enum SettingKey {
	BatchOperationMode,
	ExpandCatalogSchemas,
	FixedPageSize,
	FlexibleSchema,
	KeyProperties,
	PageSizeValueSource,
	ParseSql,
	PreferredCacheOptions,
	SortTables,
	SupportsDateLiterals,
	UseInternalName,
	UseMappedInput
}
