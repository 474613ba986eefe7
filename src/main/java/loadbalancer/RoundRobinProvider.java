/*
 * Registers a gRPC load-balancer policy named round_robin that wraps the channel helper in a
 * RoundRobinLoadBalancer, and reports itself as always available at priority 5.
 */
package loadbalancer;

import io.grpc.LoadBalancer;
import io.grpc.LoadBalancerProvider;
import io.grpc.NameResolver;

import java.util.Map;

public final class RoundRobinProvider extends LoadBalancerProvider {
  public static final int DEFAULT_VALUE = 0;

  @Override
  public LoadBalancer newLoadBalancer(LoadBalancer.Helper helper) {
    return new RoundRobinLoadBalancer(helper);
  }

  @Override
  public NameResolver.ConfigOrError parseLoadBalancingPolicyConfig(Map<String, ?> config) {
    // The supplied config map is ignored, and parsing always succeeds with a fixed string as the
    // config object.
    return NameResolver.ConfigOrError.fromConfig("no service config");
  }

  @Override
  public String getPolicyName() {
    return "round_robin";
  }

  @Override
  public int getPriority() {
    return DEFAULT_PRIORITY;
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  private static final int DEFAULT_PRIORITY = 5;
}
