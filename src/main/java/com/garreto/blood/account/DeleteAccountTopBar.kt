package com.garreto.blood.account
