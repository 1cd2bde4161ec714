package unnamed;

/**
 * One ad provider to try for a touchpoint: the provider ("admob", "fb", ...; never null), its ad
 * unit id and a name for the logs.
 */
public class ProviderConfig {
    private final String provider;
    private final String unitId;
    private final String name;

    public ProviderConfig(String provider, String unitId, String name) {
        this.provider = provider;
        this.unitId = unitId;
        this.name = name;
    }

    public String getProvider() {
        return provider;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return provider;
    }
}
