package components;

import container.ExecutionEnv;

/** Creates one instance, reading its dependencies from the environment. */
public interface InstanceFactory {
    Object create(ExecutionEnv env);
}
