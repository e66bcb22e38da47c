package app.di;

import static org.junit.Assert.*;

import client.ServiceClient;
import config.ServiceConfig;
import java.lang.reflect.Field;
import java.util.List;
import modules.ServiceModule;
import network.NetworkProviders;
import network.NetworkService;
import org.junit.Test;
import scheduling.Scheduler;

public class ComponentModuleTest {
    @Test
    public void componentSetsEveryFieldAndEachKeepsItsValue() throws Exception {
        var g = ComponentModule.component;
        int n = 0;
        for (Field f : ComponentGraph.class.getFields()) {
            if (f.getType() != c5.a_2.class) continue;
            var p = (c5.a_2) f.get(g);
            assertNotNull(f.getName(), p);
            assertSame(f.getName(), p.get(), p.get());
            n++;
        }
        assertEquals(41, n);
        assertTrue(g.networkProvider.get() instanceof NetworkService);
        assertTrue(g.configProvider.get() instanceof ServiceConfig);
        assertTrue(g.schedulerProvider.get() instanceof Scheduler);
        assertEquals(List.of(g.contextProvider.get()), g.resourcesProvider.get());
        assertSame(g.sessionProvider.get(), ((List<?>) g.loggerProvider.get()).get(8));
        assertSame(g.sessionProvider.get(), ((List<?>) g.reporterProvider.get()).get(8));
    }

    @Test
    public void serviceFactoryGivesTheSchedulerOrBuildsTheClient() {
        var module = new k4.b_2(new ServiceModule());
        var s = new Scheduler();
        assertSame(s, new ServiceFactory(module, NetworkProviders.NETWORK, new k4.b_2(s)).get());
        var net = k4.a_2.b(NetworkProviders.NETWORK);
        var none = assertThrows(NullPointerException.class,
                () -> new ServiceFactory(module, net, new k4.b_2(null)).get());
        assertNotNull(none.getMessage());
        assertThrows(NullPointerException.class,
                () -> new ServiceFactory(new k4.b_2(null), net, new k4.b_2(s)).get());
        var cfg = new k4.b_2(new ServiceConfig());
        var c = (ServiceClient) new ServiceFactory(net, cfg, module).get();
        assertSame(net.get(), c.network);
        assertSame(cfg.e, c.config);
        assertSame(module.e, c.module);
    }
}
