/*
 * The first test walks every public Provider field of ComponentGraph on the shared component. The
 * second drives ServiceFactory's two modes with InstanceFactory and DoubleCheck inputs.
 */
package app.di;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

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
            if (f.getType() != Provider.class) continue;
            var p = (Provider) f.get(g);
            assertNotNull(f.getName(), p);
            // Two get calls must return the same object, so every field has to be scoped; a bare
            // leaf enum provider would fail, since it makes a new object on each call.
            assertSame(f.getName(), p.get(), p.get());
            n++;
        }
        // Pins the graph at 41 provider fields, so adding or removing one breaks this test.
        assertEquals(41, n);
        assertTrue(g.networkProvider.get() instanceof NetworkService);
        assertTrue(g.configProvider.get() instanceof ServiceConfig);
        assertTrue(g.schedulerProvider.get() instanceof Scheduler);
        assertEquals(List.of(g.contextProvider.get()), g.resourcesProvider.get());
        // Index 8 is the ninth input, so the one scoped session must feed both the logger and the
        // reporter at that position.
        assertSame(g.sessionProvider.get(), ((List<?>) g.loggerProvider.get()).get(8));
        assertSame(g.sessionProvider.get(), ((List<?>) g.reporterProvider.get()).get(8));
    }

    @Test
    public void serviceFactoryGivesTheSchedulerOrBuildsTheClient() {
        var module = InstanceFactory.create(new ServiceModule());
        var s = new Scheduler();
        assertSame(s, new ServiceFactory(module, NetworkProviders.NETWORK, InstanceFactory.create(s)).get());
        var net = DoubleCheck.provider(NetworkProviders.NETWORK);
        // A null scheduler input makes get throw NullPointerException with a message; a null
        // module input throws as well.
        var none = assertThrows(NullPointerException.class,
                () -> new ServiceFactory(module, net, InstanceFactory.createNullable(null)).get());
        assertNotNull(none.getMessage());
        assertThrows(NullPointerException.class,
                () -> new ServiceFactory(InstanceFactory.createNullable(null), net, InstanceFactory.create(s)).get());
        var cfg = InstanceFactory.create(new ServiceConfig());
        // Given the inputs in network, config, module order, the factory builds a client whose
        // fields are the very objects the providers give.
        var c = (ServiceClient) new ServiceFactory(net, cfg, module).get();
        assertSame(net.get(), c.network);
        assertSame(cfg.get(), c.config);
        assertSame(module.get(), c.module);
    }
}
